package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

/**
 * Stand-in for the image-preview library's IThumbViewInfo: one previewed item, with the on-screen
 * bounds of its thumbnail.
 */
public interface IThumbViewInfo extends Parcelable {
    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
