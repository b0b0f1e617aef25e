package com.evdarex.uikit.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The click clock of the throttled listeners: a click on a view passes, and further clicks on the
 * same view within the next 500 ms are dropped.
 */
final class ClickThrottle {
    static final long INTERVAL = 500;

    // clicks come on the main thread only
    private static final Map<View, Long> sLastClickTimes = new WeakHashMap<>();

    private ClickThrottle() {
    }

    static boolean pass(View view) {
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClickTimes.get(view);
        if (last != null && now - last < INTERVAL) {
            return false;
        }
        sLastClickTimes.put(view, now);
        return true;
    }
}
