package com.evdarex.sliao.view.able;

/**
 * A horizontal fling on a page: left moves to the next page, right to the previous one.
 */
public interface OnSwipeListener {
    void onSwipeLeft();

    void onSwipeRight();
}
