package com.evdarex.uikit.util;

import android.view.View;

/**
 * Click listener that drops repeated clicks: a click on a view within 500 ms of the last one on
 * it that passed does not reach onThrottleClick, so a double tap cannot run an action twice.
 */
public interface ThrottleClickListener extends View.OnClickListener {

    @Override
    default void onClick(View v) {
        if (ClickThrottle.pass(v)) {
            onThrottleClick(v);
        }
    }

    void onThrottleClick(View v);
}
