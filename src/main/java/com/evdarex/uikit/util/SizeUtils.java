/*
 * Each conversion goes through TypedValue.applyDimension with the app's display metrics and is
 * rounded by Math.round; e.g. 10 dp at density 2.75 is 27.5 px, rounded to 28.
 */
package com.evdarex.uikit.util;

import android.content.Context;
import android.util.TypedValue;

import com.blankj.utilcode.util.Utils;

/**
 * dp and sp to pixels, rounded to the nearest pixel.
 */
public class SizeUtils {

    public static int dp2px(float dp) {
        return dp2px(Utils.getApp(), dp);
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * sp uses the scaled density, so the user's font size setting changes the result, unlike dp.
     */
    public static int sp2px(float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Utils.getApp().getResources().getDisplayMetrics()));
    }
}
