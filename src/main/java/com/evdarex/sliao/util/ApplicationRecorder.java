/*
 * Logs the app's switches between foreground and background through the central logger, naming the
 * activity that took part; one lazily made instance serves as the listener.
 */
package com.evdarex.sliao.util;

import android.app.Activity;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILogger;

/**
 * Writes to the log when the app comes to the foreground or goes to the background.
 */
public class ApplicationRecorder implements Utils.OnAppStatusChangedListener {
    private static final String TAG = "ApplicationRecorder";
    private static ApplicationRecorder sInstance;

    private ApplicationRecorder() {
    }

    public static ApplicationRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationRecorder();
        }
        return sInstance;
    }

    @Override
    public void onForeground(Activity activity) {
        // Lines read like "foreground: MainActivity"; only the simple class name is logged, so two
        // instances of one activity look the same.
        CentralHub.getService(ILogger.class).i(TAG, "foreground: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onBackground(Activity activity) {
        CentralHub.getService(ILogger.class).i(TAG, "background: " + activity.getClass().getSimpleName());
    }
}
