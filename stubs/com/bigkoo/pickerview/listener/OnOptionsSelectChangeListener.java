package com.bigkoo.pickerview.listener;

/**
 * Stand-in for the wheel-picker library's OnOptionsSelectChangeListener: the user moved a wheel.
 */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
