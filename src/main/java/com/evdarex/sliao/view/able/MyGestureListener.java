package com.evdarex.sliao.view.able;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a mostly horizontal fling into a swipe: a fling to the left reports onSwipeLeft, to the
 * right onSwipeRight. Short or slow flings are ignored.
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int MIN_DISTANCE = 120;
    private static final int MIN_VELOCITY = 200;

    private final OnSwipeListener mListener;

    public MyGestureListener(OnSwipeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dx) < Math.abs(dy) || Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY) {
            return false;
        }
        if (dx < 0) {
            mListener.onSwipeLeft();
        } else {
            mListener.onSwipeRight();
        }
        return true;
    }
}
