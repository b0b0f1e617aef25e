/*
 * Carries play settings between screens as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same order (long, string, byte, int), or reading shifts values onto the wrong
 * fields.
 */
package com.evdarex.sliao.ui.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video to play full screen: its url, the user it belongs to, whether it may be saved, and the
 * kind of page that opens it (3: a user's video from the home lists).
 */
public class VideoPlayerBean implements Parcelable {
    private long userId;
    private String url;
    private boolean canSave;
    private int type;

    /**
     * Leaves userId 0, url null, canSave false and type 0 until the setters run.
     */
    public VideoPlayerBean() {
    }

    protected VideoPlayerBean(Parcel in) {
        userId = in.readLong();
        url = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        canSave = in.readByte() != 0;
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(url);
        dest.writeByte((byte) (canSave ? 1 : 0));
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * Used by the Parcelable machinery to rebuild single beans and arrays of them.
     */
    public static final Creator<VideoPlayerBean> CREATOR = new Creator<VideoPlayerBean>() {
        @Override
        public VideoPlayerBean createFromParcel(Parcel in) {
            return new VideoPlayerBean(in);
        }

        @Override
        public VideoPlayerBean[] newArray(int size) {
            return new VideoPlayerBean[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCanSave() {
        return canSave;
    }

    public void setCanSave(boolean canSave) {
        this.canSave = canSave;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
