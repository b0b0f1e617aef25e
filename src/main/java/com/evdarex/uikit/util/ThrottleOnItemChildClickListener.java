/*
 * The default onItemChildClick passes the clicked child view to ClickThrottle.pass and forwards
 * the same adapter, view and position to onThrottleItemChildClick only when it passes, so
 * implementers write only that method.
 */
package com.evdarex.uikit.util;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

/**
 * Item child click listener with the throttle of ThrottleClickListener, per child view.
 */
public interface ThrottleOnItemChildClickListener extends OnItemChildClickListener {

    @Override
    default void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        if (ClickThrottle.pass(view)) {
            onThrottleItemChildClick(adapter, view, position);
        }
    }

    void onThrottleItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position);
}
