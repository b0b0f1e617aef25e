package com.evdarex.uikit.util;

import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * Nested timing of the main thread: each end() returns the milliseconds since the latest start()
 * not yet ended, so an outer start/end pair can enclose inner ones.
 */
public class MethodCostCollector {
    private static MethodCostCollector sInstance;

    private final ArrayDeque<Long> mStarts = new ArrayDeque<>();

    private MethodCostCollector() {
    }

    public static MethodCostCollector getInstance() {
        if (sInstance == null) {
            sInstance = new MethodCostCollector();
        }
        return sInstance;
    }

    public void start() {
        mStarts.push(SystemClock.elapsedRealtime());
    }

    /**
     * An end() without an open start() gives 0.
     */
    public long end() {
        Long start = mStarts.poll();
        return start == null ? 0 : SystemClock.elapsedRealtime() - start;
    }
}
