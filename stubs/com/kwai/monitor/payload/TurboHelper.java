package com.kwai.monitor.payload;

import android.content.Context;

/**
 * Stand-in for the ad platform's channel helper: the app was not installed through an ad
 * channel, so there is no channel.
 */
public class TurboHelper {

    public static String getChannel(Context context) {
        return null;
    }
}
