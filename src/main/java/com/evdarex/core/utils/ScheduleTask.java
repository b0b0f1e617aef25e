package com.evdarex.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread a fixed delay after schedule is called. Calls to schedule
 * while a run is already pending join that run, so a burst of calls gives one run.
 */
public class ScheduleTask {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRunnable;
    private final long mDelayMs;
    private boolean mPending;

    public ScheduleTask(Runnable runnable, long delayMs) {
        mDelayMs = delayMs;
        mRunnable = () -> {
            // Cleared first, so the runnable itself may schedule the next run.
            mPending = false;
            runnable.run();
        };
    }

    public void schedule() {
        if (!mPending) {
            mPending = true;
            mHandler.postDelayed(mRunnable, mDelayMs);
        }
    }

    public void cancel() {
        mPending = false;
        mHandler.removeCallbacks(mRunnable);
    }
}
