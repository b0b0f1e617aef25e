/*
 * Greys an ImageView out or clears its colour filter; every filter value other than FILTER_GREY,
 * FILTER_NONE included, clears it.
 */
package com.evdarex.sliao.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class ImageViewUtil {
    public static final int FILTER_NONE = 0;
    /**
     * Shows the picture in grey, e.g. a gift the user doesn't own.
     */
    public static final int FILTER_GREY = 3;

    public static void setImageFilter(ImageView imageView, int filter) {
        if (filter == FILTER_GREY) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 maps every pixel to its grey brightness and keeps its alpha.
            matrix.setSaturation(0);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            imageView.clearColorFilter();
        }
    }
}
