/*
 * Describes one preview item for the preview library's IThumbViewInfo: a message id and its
 * on-screen bounds. Both are parcelled so the item can pass between components, and getVideoUrl
 * always returns null.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

public class ImageAndVideoDataBean implements IThumbViewInfo {

    private String msgId;

    private Rect bounds;

    public ImageAndVideoDataBean() {

    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    @Override
    public Rect getBounds() {
        return  bounds;
    }

    @Override
    public String getUrl() {
        // The value handed out as the url is msgId itself, so whatever reads getUrl receives the
        // message id.
        return msgId;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    /**
     * Reads in write order, msgId then bounds. Bounds uses Rect's class loader and comes back null
     * if null was written.
     */
    private ImageAndVideoDataBean(Parcel in) {
        msgId = in.readString();
        bounds = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeParcelable(bounds, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ImageAndVideoDataBean> CREATOR = new Parcelable.Creator<ImageAndVideoDataBean>() {
        @Override
        public ImageAndVideoDataBean createFromParcel(Parcel in) {
            return new ImageAndVideoDataBean(in);
        }

        @Override
        public ImageAndVideoDataBean[] newArray(int size) {
            return new ImageAndVideoDataBean[size];
        }
    };
}
