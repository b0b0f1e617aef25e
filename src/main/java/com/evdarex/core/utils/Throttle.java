package com.evdarex.core.utils;

import android.os.SystemClock;

/**
 * Lets a runnable through at most once per interval; calls inside the interval are dropped.
 */
public class Throttle {
    private final long mIntervalMs;
    private long mLastRunTime;
    private boolean mHasRun;

    public Throttle(long intervalMs) {
        mIntervalMs = intervalMs;
    }

    public void run(Runnable runnable) {
        long now = SystemClock.elapsedRealtime();
        if (mHasRun && now - mLastRunTime < mIntervalMs) {
            return;
        }
        mHasRun = true;
        mLastRunTime = now;
        runnable.run();
    }
}
