package com.evdarex.uikit.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * True when an EditText has focus and a touch goes down outside its bounds on screen, so the
     * keyboard typing into it can be hidden.
     */
    public static boolean shouldHideKeyboard(View focus, MotionEvent ev) {
        if (!(focus instanceof EditText) || ev.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        int[] location = new int[2];
        focus.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + focus.getWidth(), location[1] + focus.getHeight());
        return !rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }
}
