package com.lzf.easyfloat.interfaces;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the floating-window library's OnFloatCallbacks: what happens to a floating window.
 */
public interface OnFloatCallbacks {
    /** The window was added (view is its content) or could not be (msg says why, view is null). */
    void createdResult(boolean isCreated, String msg, View view);

    void show(View view);

    void hide(View view);

    void dismiss();

    /** Every touch event on the window, before it is handled as a drag. */
    void touchEvent(View view, MotionEvent event);

    void drag(View view, MotionEvent event);

    void dragEnd(View view);
}
