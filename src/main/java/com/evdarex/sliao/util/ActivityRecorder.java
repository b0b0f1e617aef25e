/*
 * Logs each lifecycle step of activities through the central logger; one shared instance receives
 * the callbacks and formats every line it writes the same way in record().
 */
package com.evdarex.sliao.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILogger;

/**
 * Writes the life of every activity to the log, so a crash report shows the screens that led to it.
 */
public class ActivityRecorder implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityRecorder";
    private static ActivityRecorder sInstance;

    private ActivityRecorder() {
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static ActivityRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityRecorder();
        }
        return sInstance;
    }

    /**
     * The hex hash code tells apart instances of the same class, for example "MainActivity@1a2b3c
     * resumed" for one and "MainActivity@4d5e6f created" for a second copy.
     */
    private void record(Activity activity, String state) {
        CentralHub.getService(ILogger.class).i(TAG, activity.getClass().getSimpleName() + "@" + Integer.toHexString(activity.hashCode()) + " " + state);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // A non-null saved state means the activity is being restored, as after rotation or
        // process death, so it is logged as recreated.
        record(activity, savedInstanceState == null ? "created" : "recreated");
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        record(activity, "started");
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        record(activity, "resumed");
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        record(activity, "paused");
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        record(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        record(activity, "destroyed");
    }
}
