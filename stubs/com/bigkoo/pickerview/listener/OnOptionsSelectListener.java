package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for the wheel-picker library's OnOptionsSelectListener: the confirmed index of each
 * wheel.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
