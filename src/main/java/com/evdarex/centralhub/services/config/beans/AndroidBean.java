/*
 * Holds one Android release record: version code and name, a must flag, a download URL, content
 * text and a nullable market flag, each with plain accessors. It is Parcelable, and the private
 * Parcel constructor must read the fields in exactly the order that writeToParcel writes them.
 */
package com.evdarex.centralhub.services.config.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AndroidBean implements Parcelable {
    private int versionCode;
    private String versionName;
    private boolean must;
    private String downloadUrl;
    private String content;
    /**
     * Boxed, so it can stay null. writeToParcel stores null as 0, so after a parcel round trip a
     * null value reads back as false.
     */
    private Boolean market;//是否接入三方应用商店

    public Boolean getMarket() {
        return market;
    }

    public void setMarket(Boolean market) {
        this.market = market;
    }

    public AndroidBean() {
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

    private AndroidBean(Parcel in) {
        versionCode = in.readInt();
        versionName = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false. The read compares with 1, so
        // any other byte means false.
        must = in.readByte() == 1;
        downloadUrl = in.readString();
        content = in.readString();
        market = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeByte((byte) (must ? 1 : 0));
        dest.writeString(downloadUrl);
        dest.writeString(content);
        dest.writeByte((byte) (Boolean.TRUE.equals(market) ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel, one at a
     * time or as a sized array.
     */
    public static final Creator<AndroidBean> CREATOR = new Creator<AndroidBean>() {
        @Override
        public AndroidBean createFromParcel(Parcel in) {
            return new AndroidBean(in);
        }

        @Override
        public AndroidBean[] newArray(int size) {
            return new AndroidBean[size];
        }
    };
}
