package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for the wheel-picker library's OnTimeSelectListener: the confirmed date.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
