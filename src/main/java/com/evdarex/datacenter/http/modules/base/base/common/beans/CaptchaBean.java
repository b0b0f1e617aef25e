/*
 * Holds a captcha id and url, filled by setters or read from a Parcel, and written back in the
 * same field order.
 */
package com.evdarex.datacenter.http.modules.base.base.common.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable so that the captcha dialog can keep it in its arguments.
 */
public class CaptchaBean implements Parcelable {
    private String captchaId;
    private String captchaUrl;

    public CaptchaBean() {
    }

    public String getCaptchaId() {
        return captchaId;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public void setCaptchaUrl(String captchaUrl) {
        this.captchaUrl = captchaUrl;
    }

    /**
     * Reads captchaId then captchaUrl, matching writeToParcel. Both are strings, so swapping one
     * order would silently swap the values rather than fail.
     */
    private CaptchaBean(Parcel in) {
        captchaId = in.readString();
        captchaUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(captchaId);
        dest.writeString(captchaUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild the bean from a Parcel; newArray only returns an array of nulls
     * of the given size.
     */
    public static final Creator<CaptchaBean> CREATOR = new Creator<CaptchaBean>() {
        @Override
        public CaptchaBean createFromParcel(Parcel in) {
            return new CaptchaBean(in);
        }

        @Override
        public CaptchaBean[] newArray(int size) {
            return new CaptchaBean[size];
        }
    };
}
