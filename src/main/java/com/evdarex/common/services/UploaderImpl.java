/*
 * A single upload guesses the MIME type from the file name. It asks getUploadUrl for an address
 * and a server path, then PUTs the file to that address. After closing the response body, it emits
 * the server path. A list upload chains these one at a time and gathers the paths.
 */
package com.evdarex.common.services;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ThreadUtils;
import com.evdarex.centralhub.services.upload.IUploader;
import com.evdarex.centralhub.services.upload.UploadInfoBean;
import com.evdarex.datacenter.http.modules.Api;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

/**
 * Asks the API for an upload address for the file (/api/base/uploadUrl), PUTs the file there, and
 * gives the file's path on the file server.
 */
public class UploaderImpl implements IUploader {
    private static UploaderImpl sInstance;

    private UploaderImpl() {

    }

    @NonNull
    public static UploaderImpl getInstance() {
        if (sInstance == null) {
            sInstance = new UploaderImpl();
        }
        return sInstance;
    }

    @Override
    public Single<String> upload(UploadInfoBean info, @Nullable ProgressListener listener) {
        File file = new File(info.getLocalPath());
        String guessed = URLConnection.guessContentTypeFromName(file.getName());
        // Example: "a.jpg" guesses to image/jpeg; an unknown extension falls back to
        // application/octet-stream. The same type goes to getUploadUrl and to the PUT.
        String contentType = guessed == null ? "application/octet-stream" : guessed;
        // The progress callback is wrapped to run through ThreadUtils.runOnUiThread. When no
        // listener is given, null is passed on.
        return com.evdarex.datacenter.http.modules.base.base.common.Api.getUploadUrl(file.getName(), contentType, null)
                .flatMap(bean -> Api.upload(bean.getUrl(), contentType, file, listener == null ? null
                                : (written, total) -> ThreadUtils.runOnUiThread(() -> listener.onProgress(this, written, total)))
                        .map(body -> {
                            // The body's content is not used, only closed; the path comes from the
                            // upload-address answer.
                            body.close();
                            return bean.getPath();
                        }));
    }

    @Override
    public Single<List<String>> upload(List<UploadInfoBean> infos, @Nullable ProgressListener listener) {
        // concatMapSingle starts the next upload only after the previous one succeeds. An empty
        // list yields an empty list without any request.
        return Observable.fromIterable(infos)
                .concatMapSingle(info -> upload(info, listener))
                .toList();
    }
}
