/*
 * Wraps HTTP calls built with HttpBuilder into RxJava Singles for four jobs: fetching the server
 * config and an update config (each parsed from the raw body with Gson), uploading a file, and
 * downloading a file to disk. getServerConfig with no arguments looks up the IConfigProvider
 * through CentralHub and passes it to the overload, which reads the request URL from the
 * provider's local config. A download streams the response body into a uniquely named temp file
 * beside the target. It then deletes any existing target and renames the temp file into place, so
 * the target name is given to the file only after its write has completed.
 */
package com.evdarex.datacenter.http.modules;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.AndroidBean;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.http.DownloadResponseBody;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.HttpConverter;
import com.evdarex.datacenter.http.UploadRequestBody;
import com.evdarex.datacenter.http.exceptions.ApiException;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public final class Api
{
    /**
     * Counter appended to temp file names, starting at 1. getAndIncrement is atomic, so concurrent
     * downloads in this process get distinct suffixes even when the time and the random part
     * match.
     */
    private static final AtomicInteger sNextDownloadId = new AtomicInteger(1);

    /**
     * Looks up the config provider through CentralHub on every call and delegates to the overload
     * below.
     */
    public static Single<ServerConfigBean> getServerConfig()
    {
        IConfigProvider service = CentralHub.getService(IConfigProvider.class);
        return getServerConfig(service);
    }

    public static Single<ServerConfigBean> getServerConfig(@NonNull IConfigProvider configProvider)
    {
        if (configProvider == null) {
            Log.e("测试", "IConfigProvider is null");
        }
        if (configProvider.getLocalConfig() == null) {
            Log.e("测试", "getLocalConfig is null");
        }
        // The URL comes from the provider's local config, and the converter parses the whole
        // string body with Gson as a ServerConfigBean.
        return HttpBuilder.newInstance()
                .url(configProvider.getLocalConfig().getServerConfigUrl())
                .method(0)
                .converter(new HttpConverter<ServerConfigBean>(ServerConfigBean.class)
                {
                    @Override
                    public ServerConfigBean convert(Response<String> response, HttpBuilder builder)
                    {
                        // A new Gson instance is made per response; a null body makes fromJson
                        // return null.
                        return new Gson().fromJson(response.body(),ServerConfigBean.class);
                    }
                })
                .build(ServerConfigBean.class);
    }

    /**
     * Fetches the update config from the given URL and parses the whole body as an AndroidBean
     * with Gson, in the same way as getServerConfig.
     */
    public static Single<AndroidBean> getUpdateConfig(String url ,IConfigProvider configProvider)
    {
        return HttpBuilder.newInstance()
                .url(url)
                .method(0)
                .converter(new HttpConverter<AndroidBean>(AndroidBean.class)
                {
                    @Override
                    public AndroidBean convert(Response<String> response, HttpBuilder builder)
                    {
                        return new Gson().fromJson(response.body(),AndroidBean.class);
                    }
                })
                .build(AndroidBean.class);
    }

    /**
     * Convenience overload that wraps the path in a File; OkHttp reads the file when the body is
     * written, not here.
     */
    public static Single<ResponseBody> upload(@NonNull String url,
                                              @NonNull String contentType,
                                              @NonNull String filePath,
                                              @Nullable UploadRequestBody.Listener listener)
    {
        return upload(url, contentType, new File(filePath), listener);
    }

    public static Single<ResponseBody> upload(@NonNull String url,
                                              @NonNull String contentType,
                                              @NonNull File file,
                                              @Nullable UploadRequestBody.Listener listener)
    {
        // MediaType.parse returns null for a malformed content type, and the body then carries no
        // content type.
        RequestBody requestBody = RequestBody.create(file, MediaType.parse(contentType));
        // The body is wrapped in the progress-reporting UploadRequestBody only when there is a
        // listener to notify.
        if (listener != null) {
            requestBody = new UploadRequestBody(requestBody, listener);
        }
        return HttpBuilder.newInstance()
                .url(url)
                .upload(requestBody);
    }

    public static Single<Boolean> download(@NonNull String url, @NonNull String targetFilePath, @Nullable DownloadResponseBody.Listener listener)
    {
        // observeOn(Schedulers.io()) moves the map below onto the IO scheduler, so the blocking
        // file write does not run on the thread that delivered the response.
        return HttpBuilder.newInstance()
                .url(url)
                .download(listener)
                .observeOn(Schedulers.io())
                .map(body -> {
                    // Example: target /data/app.apk gives app-<millis>-0042-3.tmp, combining the
                    // current time, a zero-padded random number from 0 to 9999 and the per-process
                    // counter.
                    String tmpFileName = FileUtils.getFileNameNoExtension(targetFilePath)
                            + "-" + System.currentTimeMillis()
                            + "-" + I18nUtil.formatString("%04d", (int)(Math.random() * 10000))
                            + "-" + sNextDownloadId.getAndIncrement()
                            + ".tmp";
                    // The temp file is placed in the target's own directory, so the later rename
                    // stays within one directory.
                    String tmpFilePath = PathUtils.join(FileUtils.getDirName(targetFilePath), tmpFileName);
                    File tmpFile = new File(tmpFilePath);
                    // An existing temp file counts as a clash: the Single fails with ApiException
                    // code 1 rather than overwriting it.
                    if (tmpFile.exists()) {
                        throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_tmp_file_exist));
                    }
                    // writeFileFromIS reports success as a boolean, and both failure branches
                    // below delete the temp file before throwing.
                    if (FileIOUtils.writeFileFromIS(tmpFile, body.byteStream())) {
                        // The old target is removed first because FileUtils.rename does not
                        // replace an existing file with the new name.
                        if (tmpFile.exists()) {
                            File targetFile = new File(tmpFile.getParent() + File.separator + FileUtils.getFileName(targetFilePath));
                            FileUtils.delete(targetFile);
                        }
                        // If the rename fails after the old target was deleted, the temp file is
                        // deleted too and the Single errors with code 1.
                        if (!FileUtils.rename(tmpFile, FileUtils.getFileName(targetFilePath))) {
                            FileUtils.delete(tmpFile);
                            throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_rename_tmp_file_failed));
                        }
                        return true;
                    }
                    else {
                        FileUtils.delete(tmpFile);
                        throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_save_file_failed));
                    }
                });
    }
}
