package com.evdarex.centralhub.services.upload;

/**
 * A local file to upload, with the text that goes with it (e.g. the name of a recorded tone).
 */
public class UploadInfoBean {
    private final String localPath;
    private final String desc;

    public UploadInfoBean(String localPath, String desc) {
        this.localPath = localPath;
        this.desc = desc;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getDesc() {
        return desc;
    }
}
