package com.tencent.qcloud.tim.uikit.utils;

import android.content.res.Resources;

// Stand-in for the chat UI library's screen helper.
public class ScreenUtil {
    public static int getPxByDp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
