/*
 * Wraps a local image path for upload, passing null as the base bean's second constructor
 * argument.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.centralhub.services.upload.UploadInfoBean;

/**
 * A local picture to upload.
 */
public class UploadInfoImageBean extends UploadInfoBean {
    public UploadInfoImageBean(String localPath) {
        super(localPath, null);
    }
}
