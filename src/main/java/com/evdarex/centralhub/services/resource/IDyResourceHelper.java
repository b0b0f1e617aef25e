package com.evdarex.centralhub.services.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Single;

/**
 * Dynamic resources (animations, sounds, beauty bundles, voice engine libraries) downloaded after
 * install. Paths are relative to the dynamic resource server and to the local download directory.
 */
public interface IDyResourceHelper {
    interface ProgressListener {
        void onProgress(long progress, long total);
    }

    interface CompletionListener<T> {
        void onSuccess(T result);

        void onError(Throwable e);
    }

    /**
     * The local file when it is already downloaded; otherwise starts the download and gives null.
     */
    String downloadIfNot(@NonNull String path);

    void download(@NonNull String path, @Nullable ProgressListener progressListener, @Nullable CompletionListener<String> completionListener);

    String getDownloadFilePath(String path);

    Single<Boolean> downloadAll();

    String getDownloadAgoraLibsPath();

    boolean isAgoraLibsDownloaded();

    Single<Boolean> downloadAgoraLibs();

    boolean checkVoiceCallReady();

    boolean checkVideoCallReady();

    boolean checkBeautyPreviewReady();
}
