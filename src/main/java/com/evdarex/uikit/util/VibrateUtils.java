package com.evdarex.uikit.util;

import android.content.Context;
import android.os.Vibrator;

import com.blankj.utilcode.util.Utils;

/**
 * Vibrates the device through the app's Vibrator (needs the VIBRATE permission).
 */
public class VibrateUtils {

    /**
     * pattern alternates off and on times in ms; repeat is the index to loop from, or -1 for once.
     */
    public static void vibrate(long[] pattern, int repeat) {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void cancel() {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private static Vibrator getVibrator() {
        return (Vibrator) Utils.getApp().getSystemService(Context.VIBRATOR_SERVICE);
    }
}
