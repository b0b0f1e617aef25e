/*
 * Both public methods build an intent for this app's package, taken from Utils.getApp(), and pass
 * it to start, which launches it from the application context.
 */
package com.evdarex.uikit.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

/**
 * Opens the system settings pages of this app.
 */
public class SettingUtil {

    public static void launchAppNotificationSettings() {
        Intent intent;
        // The per-app notification settings page exists only from Android O; older versions fall
        // back to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, Utils.getApp().getPackageName());
        } else {
            intent = createAppDetailsIntent();
        }
        start(intent);
    }

    public static void launchAppPermissionSettings() {
        start(createAppDetailsIntent());
    }

    private static Intent createAppDetailsIntent() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", Utils.getApp().getPackageName(), null));
    }

    private static void start(Intent intent) {
        // Needed because the application context, not an activity, starts the page, and such a
        // start requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }
}
