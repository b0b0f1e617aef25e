/*
 * Declares a downloader that files each URL under a content type and reports progress and
 * completion through optional listeners. It can also remove a download by URL. download returns a
 * long, and removal reports its outcome as a Single of Boolean.
 */
package com.evdarex.centralhub.services;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IDownloader {
    int CONTENT_TYPE_OTHER = 0;
    int CONTENT_TYPE_IMAGE = 1;
    int CONTENT_TYPE_VIDEO = 2;
    int CONTENT_TYPE_AUDIO = 3;
    int CONTENT_TYPE_FILE = 4;
    int CONTENT_TYPE_SYSTEM = 5;
    int CONTENT_TYPE_APK = 6;

    /**
     * ContentType limits int parameters to the seven constants above when lint checks run. With
     * SOURCE retention the annotation is absent from compiled classes.
     */
    @IntDef({CONTENT_TYPE_OTHER, CONTENT_TYPE_IMAGE, CONTENT_TYPE_VIDEO, CONTENT_TYPE_AUDIO, CONTENT_TYPE_FILE, CONTENT_TYPE_SYSTEM, CONTENT_TYPE_APK})
    @Retention(RetentionPolicy.SOURCE)
    @interface ContentType {

    }

    interface CompletionListener {
        void onSuccess(IDownloader downloader, String path);

        void onError(IDownloader downloader, Throwable e);
    }

    interface ProgressListener {
        void onResponseProgress(IDownloader downloader, long completed, long total);
    }

    String getDownloadDirPath(@ContentType int contentType);

    String getPathIfDownloadedQuickly(@NonNull String url, @ContentType int contentType, String displayName);

    /**
     * Both listeners may be null. This overload takes no displayName, so naming the file is left
     * to the implementation.
     */
    long download(@NonNull String url, @ContentType int contentType, boolean overwriteFileIfExist, @Nullable ProgressListener progressListener, @Nullable CompletionListener completionListener);

    long download(@NonNull String url, @ContentType int contentType, String displayName, boolean overwriteFileIfExist, @Nullable ProgressListener progressListener, @Nullable CompletionListener completionListener);

    Single<Boolean> removeDownloadByUrl(@NonNull String url);
}
