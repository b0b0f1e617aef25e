package com.evdarex.uikit.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

/**
 * Starts an activity also while the app is moving to the background: the intent is sent as a
 * PendingIntent of the app, and started directly only if that is refused.
 */
public class StartActivityUtil {
    private static StartActivityUtil sInstance;

    private StartActivityUtil() {
    }

    public static StartActivityUtil getInstance() {
        if (sInstance == null) {
            sInstance = new StartActivityUtil();
        }
        return sInstance;
    }

    public void startActivity(Activity activity, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            activity.startActivity(intent);
        }
    }
}
