/*
 * Each method reads the view's layout params, changes one field and hands them back with
 * setLayoutParams, which makes the view lay out again. The params must already exist, and the
 * margin methods also need MarginLayoutParams, else the cast throws ClassCastException.
 */
package com.evdarex.uikit.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Changes one size or margin of a view that is already laid out in a parent.
 */
public class ViewUtils {

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setViewMarginTopInDP(View view, float dp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The margin is given in dp and converted with SizeUtils.dp2px, so 8 dp at density 2
        // becomes 16 px.
        params.topMargin = SizeUtils.dp2px(dp);
        view.setLayoutParams(params);
    }

    public static void setViewMarginBottomInDP(View view, float dp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = SizeUtils.dp2px(dp);
        view.setLayoutParams(params);
    }
}
