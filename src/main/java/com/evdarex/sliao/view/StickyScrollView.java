package com.evdarex.sliao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.evdarex.sliao.view.able.MyGestureListener;
import com.evdarex.sliao.view.able.OnSwipeListener;

/**
 * Scroll view whose header (the part above headerHeight) scrolls away first: a nested list
 * scrolling up pushes the header out before it scrolls itself, so the content below sticks to the
 * top. A horizontal fling reports a swipe to the listener.
 */
public class StickyScrollView extends NestedScrollView {
    private int mHeaderHeight;
    private GestureDetector mSwipeDetector;

    public StickyScrollView(@NonNull Context context) {
        super(context);
    }

    public StickyScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderHeight(int headerHeight) {
        mHeaderHeight = headerHeight;
    }

    public void setOnSwipeListener(@Nullable OnSwipeListener listener) {
        mSwipeDetector = listener == null ? null : new GestureDetector(getContext(), new MyGestureListener(listener));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeDetector != null) {
            mSwipeDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // While the header still shows, an upward scroll of the nested list moves this view.
        if (dy > 0 && getScrollY() < mHeaderHeight) {
            int scroll = Math.min(dy, mHeaderHeight - getScrollY());
            scrollBy(0, scroll);
            consumed[1] = scroll;
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed, type);
        }
    }
}
