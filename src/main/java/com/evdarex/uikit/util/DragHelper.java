/*
 * enable installs this class as the view's touch listener. onTouch notes the raw down point, turns
 * a move beyond the touch slop into a drag, and then hands each further raw delta to moveBy, which
 * clamps the view's screen position to mBounds.
 */
package com.evdarex.uikit.util;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user drag a view with a finger, keeping it inside bounds (screen coordinates). A touch
 * that does not move past the touch slop stays a click of the view.
 */
public class DragHelper implements View.OnTouchListener {
    private final View mView;
    private final RectF mBounds;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mIsDragging;

    /**
     * mBounds holds the caller's RectF itself, so later changes to it move the limits of the drag.
     */
    public DragHelper(View view, RectF bounds) {
        mView = view;
        mBounds = bounds;
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void enable() {
        mView.setOnTouchListener(this);
    }

    public void disable() {
        mView.setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getRawX();
                mDownY = mLastY = event.getRawY();
                mIsDragging = false;
                // Returning false lets the view handle the down itself, so its press state and a
                // later click still work.
                return false;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point: with a slop of 8 px, a move of 6
                // px right and 6 px down gives about 8.49 px, which starts the drag.
                if (!mIsDragging && Math.hypot(event.getRawX() - mDownX, event.getRawY() - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    // the view's own press and click are called off
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mIsDragging) {
                    // The deltas are taken from the last point, so each move adds only the new
                    // movement.
                    moveBy(event.getRawX() - mLastX, event.getRawY() - mLastY);
                    mLastX = event.getRawX();
                    mLastY = event.getRawY();
                }
                return mIsDragging;
            default:
                // While dragging, the up event is consumed as well, so the view never sees it and
                // no click fires.
                return mIsDragging;
        }
    }

    private void moveBy(float dx, float dy) {
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        // With bounds 0 to 1080 and a width of 200, a view at 850 moved by 100 stops at min(950,
        // 880) = 880. Applying only the difference to getX keeps any parent offset.
        float left = Math.max(mBounds.left, Math.min(location[0] + dx, mBounds.right - mView.getWidth()));
        float top = Math.max(mBounds.top, Math.min(location[1] + dy, mBounds.bottom - mView.getHeight()));
        mView.setX(mView.getX() + left - location[0]);
        mView.setY(mView.getY() + top - location[1]);
    }
}
