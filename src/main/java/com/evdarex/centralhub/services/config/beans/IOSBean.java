/*
 * Holds one iOS release record: version code and name, a must flag, a download URL and content
 * text, each with plain accessors. It is Parcelable, and its parcel layout is the first five
 * fields of AndroidBean without the trailing market byte.
 */
package com.evdarex.centralhub.services.config.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class IOSBean implements Parcelable {
    private int versionCode;
    private String versionName;
    private boolean must;
    private String downloadUrl;
    private String content;

    public IOSBean() {
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setMust(boolean must) {
        this.must = must;
    }

    public boolean getMust() {
        return must;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Fields must be read in the order writeToParcel writes them: int, String, byte, String,
     * String. A mismatch shifts every later read.
     */
    private IOSBean(Parcel in) {
        versionCode = in.readInt();
        versionName = in.readString();
        // The must flag travels as one byte, and only 1 reads back as true.
        must = in.readByte() == 1;
        downloadUrl = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeByte((byte) (must ? 1 : 0));
        dest.writeString(downloadUrl);
        // Null strings are allowed here, since Parcel.writeString records null and readString
        // returns it.
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IOSBean> CREATOR = new Creator<IOSBean>() {
        @Override
        public IOSBean createFromParcel(Parcel in) {
            return new IOSBean(in);
        }

        @Override
        public IOSBean[] newArray(int size) {
            return new IOSBean[size];
        }
    };
}
