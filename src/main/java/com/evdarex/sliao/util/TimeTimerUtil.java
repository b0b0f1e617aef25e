/*
 * Static helpers: a timer that sets the public running flag to true every 100 ms, and a check for
 * taps that come too close together.
 */
package com.evdarex.sliao.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimeTimerUtil {
    public static boolean running = true;
    private static Timer timerOk;
    private static TimerTask timerTask;
    private static final String TAG = "TimeTimerUtil";

    public static void startTimer() {
        timerOk = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                running = true;
            }
        };
        // The first run is immediate, then every 100 ms until cancelTimer.
        timerOk.schedule(timerTask, 0, 100);
    }

    public static void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timerOk != null) {
            timerOk.cancel();
            timerOk.purge();
            timerOk = null;
        }
    }

    private static long lastClickTime;
    private static final int FAST_CLICK_DELAY_TIME = 500;

    /**
     * Returns true when less than 500 ms have passed since the previous call. Every call updates
     * the stored time, so taps every 300 ms keep returning true. The first call returns false,
     * since lastClickTime starts at 0.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick;
        if (currentTime - lastClickTime < FAST_CLICK_DELAY_TIME) {
            isFastClick = true;
        } else {
            isFastClick = false;
        }
        lastClickTime = currentTime;
        return isFastClick;
    }
}
