package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the Bugly crash-report SDK (a reporting service that uploads to its maker's server, which
 * can't be reached here). It records nothing: init and the report calls return at once.
 */
public class CrashReport {
    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setDeviceID(String deviceId) {
        }

        public void setDeviceModel(String model) {
        }

        public void setAppChannel(String channel) {
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static void setUserId(String id) {
    }

    public static void putUserData(Context context, String key, String value) {
    }

    public static void postCatchedException(Throwable throwable) {
    }
}
