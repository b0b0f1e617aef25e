package com.evdarex.core.utils;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class CommonUtil {
    private static final String TAG = "CommonUtil";

    private static ScheduledExecutorService sScheduledExecutorService;

    /**
     * One shared background scheduler for periodic and delayed work.
     */
    public static synchronized ScheduledExecutorService getScheduledExecutorService() {
        if (sScheduledExecutorService == null) {
            sScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        return sScheduledExecutorService;
    }

    /**
     * Joins a server address and a path with exactly one slash between them. A path that is
     * already a full http(s) URL, or an empty base, gives the path unchanged.
     */
    public static String buildUrl(String baseUrl, String path) {
        if (TextUtils.isEmpty(path)) {
            return baseUrl;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        if (TextUtils.isEmpty(baseUrl) || lower.startsWith("http://") || lower.startsWith("https://")) {
            return path;
        }
        boolean baseSlash = baseUrl.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            return baseUrl + path.substring(1);
        }
        return baseSlash || pathSlash ? baseUrl + path : baseUrl + "/" + path;
    }

    /**
     * The password is never sent in clear: the server receives its lower-case MD5 hex.
     */
    public static String encryptPassword(String password) {
        return EncryptUtils.encryptMD5ToString(password).toLowerCase(Locale.ROOT);
    }

    /**
     * Marks a state that should never happen: a debuggable build fails at once, a release build
     * only logs it.
     */
    public static void debugThrow(String message) {
        debugThrow(new IllegalStateException(message));
    }

    public static void debugThrow(Throwable throwable) {
        if (AppUtils.isAppDebug()) {
            throw throwable instanceof RuntimeException ? (RuntimeException) throwable : new RuntimeException(throwable);
        }
        Log.e(TAG, "debugThrow", throwable);
    }
}
