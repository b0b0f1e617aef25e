/*
 * Parcelable item for the preview library. The constructor sets the two urls, the caller sets the
 * thumbnail bounds later, and all three fields travel through a Parcel when the preview opens.
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.evdarex.sliao.ui.user.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * A photo or video of a user's album in the preview: the picture url, the video url (null for a
 * photo) and the bounds of its thumbnail on screen.
 */
public class HeartImageAndVideoBean implements IThumbViewInfo {
    private String url;
    private String videoUrl;
    /**
     * Null until setBounds is called, and written to the parcel as null in that case.
     */
    private Rect bounds;

    public HeartImageAndVideoBean(String url, String videoUrl) {
        this.url = url;
        this.videoUrl = videoUrl;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: url, videoUrl, bounds.
     */
    private HeartImageAndVideoBean(Parcel in) {
        url = in.readString();
        videoUrl = in.readString();
        // Rect's class loader is passed so the nested Parcelable can be rebuilt.
        bounds = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(videoUrl);
        dest.writeParcelable(bounds, flags);
    }

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Rebuilds instances from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<HeartImageAndVideoBean> CREATOR = new Parcelable.Creator<HeartImageAndVideoBean>() {
        @Override
        public HeartImageAndVideoBean createFromParcel(Parcel in) {
            return new HeartImageAndVideoBean(in);
        }

        @Override
        public HeartImageAndVideoBean[] newArray(int size) {
            return new HeartImageAndVideoBean[size];
        }
    };
}
