package com.evdarex.datacenter.repository.beans;

import com.evdarex.centralhub.services.upload.UploadInfoBean;

/**
 * A local video to upload, with its frame size and its duration in ms.
 */
public class UploadInfoVideoBean extends UploadInfoBean {
    private final int width;
    private final int height;
    private final long duration;

    public UploadInfoVideoBean(String localPath, int width, int height, long duration) {
        super(localPath, null);
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }
}
