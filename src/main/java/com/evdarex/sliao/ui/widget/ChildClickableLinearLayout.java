package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * A LinearLayout that can keep touches from its children, so the whole block acts as one tap
 * target (its own click listener) while the children stay as they are.
 */
public class ChildClickableLinearLayout extends LinearLayout {
    private boolean childClickable = true;

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildClickable(boolean clickable) {
        childClickable = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting sends the whole gesture to this layout's own onTouchEvent.
        return !childClickable || super.onInterceptTouchEvent(ev);
    }
}
