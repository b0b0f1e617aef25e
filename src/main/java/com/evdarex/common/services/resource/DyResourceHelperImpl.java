/*
 * Fetches on-demand resource files such as native libraries, animations and sounds, and reports
 * whether voice, video and beauty features are ready to use. Relative resource paths become full
 * URLs through IDyResourcePathProvider, and each path's directory name is used as its folder in
 * the downloader. Callback-based IDownloader downloads are wrapped in Singles so that lists can be
 * downloaded together and chained one after another. The check* methods answer synchronously and,
 * when something is missing, start background work and return false so the caller can try again
 * later.
 */
package com.evdarex.common.services.resource;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.faceunity.nama.utils.FuUtil;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IDownloader;
import com.evdarex.centralhub.services.resource.DyResources;
import com.evdarex.centralhub.services.resource.IDyResourceHelper;
import com.evdarex.centralhub.services.resource.IDyResourcePathProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DyResourceHelperImpl implements IDyResourceHelper {
    /**
     * Created on the first getInstance call and kept for the process; it also caches the download
     * directory.
     */
    private static DyResourceHelperImpl mInstance;

    public static DyResourceHelperImpl getInstance() {
        if (mInstance == null) {
            mInstance = new DyResourceHelperImpl();
        }
        return mInstance;
    }

    private DyResourceHelperImpl() {

    }

    @Override
    public String downloadIfNot(@NonNull String path) {
        // If the file is present, its local path is returned. Otherwise a download with no
        // listeners is started and null is returned, so the caller must call again later to get
        // the path.
        var filePath = checkIfDownloadedQuickly(path);
        if (TextUtils.isEmpty(filePath)) {
            download(path, null, null);
            return null;
        } else {
            return filePath;
        }
    }

    @Override
    public void download(@NonNull String path, @Nullable ProgressListener progressListener, @Nullable CompletionListener<String> completionListener) {
        // The same 5 and directory name are used in checkIfDownloadedQuickly, so the later lookup
        // matches where this call stores the file.
        var fullPath = CentralHub.getService(IDyResourcePathProvider.class).buildFileFullUrl(path);
        CentralHub.getService(IDownloader.class)
                .download(fullPath,
                        5,
                        FileUtils.getDirName(path),false,
                        (refer, progress, total) -> {
                            if (progressListener != null) {
                                progressListener.onProgress(progress, total);
                            }
                        },
                        new IDownloader.CompletionListener() {
                            @Override
                            public void onSuccess(IDownloader refer, String outFilePath) {
                                if (completionListener != null) {
                                    completionListener.onSuccess(outFilePath);
                                }
                            }

                            @Override
                            public void onError(IDownloader refer, Throwable e) {
                                if (completionListener != null) {
                                    completionListener.onError(e);
                                }
                            }
                        });
    }

    @Override
    public String getDownloadFilePath(String path) {
        // Only builds the path from the cached download directory; it does not check that the file
        // exists.
        return PathUtils.join(getDownloadDirPath(), path);
    }

    @Override
    public Single<Boolean> downloadAll() {
        // Runs the three groups in order; a failure in one errors the chain and the groups after
        // it are not started.
        return downloadAgoraLibs()
                .flatMap(result -> downloadAnimations())
                .flatMap(result -> downloadSounds());
    }

    @Override
    public String getDownloadAgoraLibsPath() {
        // Uses the directory of the first library path, so the list must be non-empty.
        return PathUtils.join(getDownloadDirPath(), FileUtils.getDirName(DyResources.getInstance().getAgoraLibs().get(0)));
    }

    @Override
    public boolean isAgoraLibsDownloaded() {
        // Every path in both library lists must resolve to a local file; if both lists are empty
        // the result is true.
        for (String path : DyResources.getInstance().getAgoraLibs()) {
            var filePath = checkIfDownloadedQuickly(path);
            Log.d("TAG", "视频资源: " + path + "  " + filePath);

            if (TextUtils.isEmpty(filePath)) {
                return false;
            }
        }
        for (String path : DyResources.getInstance().getAgoraExtensionLibs()) {
            var filePath = checkIfDownloadedQuickly(path);
            if (TextUtils.isEmpty(filePath)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Single<Boolean> downloadAgoraLibs() {
        // The extension libraries start only after every main library has succeeded.
        return downloadRes(DyResources.getInstance().getAgoraLibs())
                .flatMap(t -> downloadRes(DyResources.getInstance().getAgoraExtensionLibs()));
    }

    @Override
    public boolean checkVoiceCallReady() {
        if (!isAgoraLibsDownloaded()) {
            // The download runs in the background, and its errors are only printed, so the false
            // result is the caller's only signal.
            downloadAgoraLibs()
                    .subscribe(Functions.emptyConsumer(), Throwable::printStackTrace);
            return false;
        }
        return true;
    }

    @Override
    public boolean checkVideoCallReady() {
        // If either the libraries or FuUtil is missing, the libraries are downloaded again and
        // FuUtil.init then runs on the main thread because of the observeOn placed before it.
        if (!isAgoraLibsDownloaded() || !FuUtil.isInited()) {
            downloadAgoraLibs()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(t -> initBeauty())
                    .subscribe(Functions.emptyConsumer(), Throwable::printStackTrace);
            return false;
        }
        return true;
    }

    private Single<Boolean> initBeauty() {
        return FuUtil.init();
    }


    @Override
    public boolean checkBeautyPreviewReady() {
        // Starts initialization in the background and reports not ready until a later call finds
        // FuUtil initialized.
        if (!FuUtil.isInited()) {
            startBeautyInit();
            return false;
        }
        return true;
    }

    private void startBeautyInit() {
        FuUtil.init()
                .subscribe(Functions.emptyConsumer(), Throwable::printStackTrace);
    }

    private Single<Boolean> downloadAnimations() {
        return downloadRes(Arrays.asList(DyResources.getInstance().getAnimations()));
    }

    private Single<Boolean> downloadFus() {
        final var list = Arrays.asList(DyResources.getInstance().getFus());

        // doFinally logs on both success and error, so the completion message does not prove the
        // download succeeded.
        return downloadRes(list).doFinally(() -> {
            var filePath = CentralHub.getService(IDyResourcePathProvider.class).buildFileFullUrl(list.get(0));
            Log.d("TAG", "系统下载的路径: " + FileUtils.getDirName(list.get(0)));
            Log.d("TAG", "下载美颜素材完成~~: " + filePath);
        });
    }

    private Single<Boolean> downloadSounds() {
        return downloadRes(Arrays.asList(DyResources.getInstance().getSounds()));
    }

    private String checkIfDownloadedQuickly(@NonNull String path) {
        var fullPath = CentralHub.getService(IDyResourcePathProvider.class).buildFileFullUrl(path);
        // Returns an empty or null path when the file is absent; callers test the result with
        // TextUtils.isEmpty, which covers both.
        return CentralHub.getService(IDownloader.class).getPathIfDownloadedQuickly(fullPath, 5, FileUtils.getDirName(path));
    }

    private Single<Boolean> downloadRes(List<String> paths) {
        var singles = new ArrayList<Single<Boolean>>();
        for (var path : paths) {
            singles.add(
                    Single
                            .<Boolean>create(emitter -> {
                                download(path, null, new CompletionListener<String>() {
                                    @Override
                                    public void onSuccess(String filePath) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onSuccess(true);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onError(error);
                                        }
                                    }
                                });
                            })
                            .subscribeOn(AndroidSchedulers.mainThread())
            );
        }
        // zip subscribes to all sources at once, so the downloads run together, and it succeeds
        // only after every one has succeeded. In RxJava 2 an empty list makes zip fail with
        // NoSuchElementException.
        return Single
                .zip(singles, array -> true);
    }

    private String mDownloadDirPath;

    /**
     * Looked up once from the downloader with the same 5 that the downloads use, then reused for
     * every later path join.
     */
    private String getDownloadDirPath() {
        if (mDownloadDirPath == null) {
            mDownloadDirPath = CentralHub.getService(IDownloader.class).getDownloadDirPath(5);
        }
        return mDownloadDirPath;
    }
}
