/*
 * Creates one icon view for a chat menu, with the icon centred inside its bounds and the given
 * listener wrapped as a ThrottleClickListener.
 */
package com.evdarex.sliao.ui.message.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Builds the icon entries of the chat input's menu row.
 */
public class ChatMenuUtil {

    public static View createImageMenu(Context context, int iconRes, View.OnClickListener listener) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(iconRes);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The method reference adapts the plain listener into a ThrottleClickListener, the same
        // wrapper that the other click handlers here use.
        imageView.setOnClickListener((ThrottleClickListener) listener::onClick);
        return imageView;
    }
}
