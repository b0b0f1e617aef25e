package com.evdarex.datacenter.http.modules.base.base.common.beans;

public class UploadUrlBean {
    /**
     * Where the file is put.
     */
    private String url;
    /**
     * What the uploaded file is known by afterwards.
     */
    private String path;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
