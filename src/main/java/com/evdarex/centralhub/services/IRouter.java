/*
 * Declares navigation to the login and splash screens. A static helper clears the app's database
 * files once per install, or whenever force is true.
 */
package com.evdarex.centralhub.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;

import java.io.File;

public interface IRouter {
    void toLogin(Activity activity);
    void toSplash(Activity activity);

    /**
     * @param force 是否强制删除
     * @param application 需要的上下文
     */
    static void cleanOld(Application application, boolean force) {
        // The key names both the preferences file and the flag inside it. The flag defaults to
        // true, so the first call on a fresh install cleans.
        String key = application.getPackageName() + ".cleanOld0701";
        SharedPreferences preferences = application.getSharedPreferences(key, Context.MODE_PRIVATE);
        boolean mustClean = preferences.getBoolean(key, true);
        if (mustClean || force) {
            Log.d("删除缓存", "清除缓存");
            try {
                File file = new File("/data/data/" + AppUtils.getAppPackageName() + "/databases");
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    // Only direct children are deleted, since File.delete fails on a non-empty
                    // subdirectory. Any exception is printed and swallowed, so the flag below is
                    // still cleared.
                    for (File file1 : files) {
                        file1.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = application.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, false);
            editor.apply();
        } else {
            Log.d("删除缓存", "无需清除");
        }
    }

}
