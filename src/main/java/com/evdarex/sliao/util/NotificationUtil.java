package com.evdarex.sliao.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationUtil {
    /**
     * Whether the user lets the app post notifications.
     */
    public static boolean isNotifyEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
