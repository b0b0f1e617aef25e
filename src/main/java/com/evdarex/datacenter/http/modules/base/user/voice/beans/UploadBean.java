package com.evdarex.datacenter.http.modules.base.user.voice.beans;

/**
 * Empty model with no fields, used as the upload result type.
 */
public class UploadBean {
}
