package com.evdarex.sliao.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in an app market.
 */
public class MarketUtils {
    private static MarketUtils sInstance;

    private MarketUtils() {
    }

    public static MarketUtils getTools() {
        if (sInstance == null) {
            sInstance = new MarketUtils();
        }
        return sInstance;
    }

    /**
     * False when no market is installed.
     */
    public boolean startMarket(Activity activity) {
        // The package name is read from the activity, so the link always names the installed
        // application.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // NEW_TASK opens the market page in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
