package com.evdarex.centralhub.services.upload;

import androidx.annotation.Nullable;

import io.reactivex.Single;

import java.util.List;

/**
 * Uploads local files to the file server. Each result is the uploaded file's path there, the
 * value the API takes for pictures, voice and video.
 */
public interface IUploader {
    interface ProgressListener {
        /**
         * Called on the main thread as the bytes of one file go out.
         */
        void onProgress(IUploader uploader, long byteCount, long totalByteCount);
    }

    Single<String> upload(UploadInfoBean info, @Nullable ProgressListener listener);

    /**
     * Uploads one after another; the paths come in the order of infos. The first failure fails
     * the whole list.
     */
    Single<List<String>> upload(List<UploadInfoBean> infos, @Nullable ProgressListener listener);
}
