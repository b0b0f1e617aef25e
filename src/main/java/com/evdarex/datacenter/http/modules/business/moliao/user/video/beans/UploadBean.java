/*
 * Response type for a video upload. It has no fields to read.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.video.beans;

public class UploadBean {
}
