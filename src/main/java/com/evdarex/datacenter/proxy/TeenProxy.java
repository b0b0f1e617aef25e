/*
 * Stores the teen-mode password in the private SharedPreferences file "proxy_teen" behind a lazily
 * created singleton. Whether teen mode is on is read from whether getPassword returns a value.
 */
package com.evdarex.datacenter.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * The password of teen mode; teen mode is on while one is set.
 */
public class TeenProxy {
    private static final String KEY_PASSWORD = "password";
    private static volatile TeenProxy sInstance;

    /**
     * Opened when the singleton is built, so the app must already be available through
     * Utils.getApp() before the first getInstance call.
     */
    private final SharedPreferences mPreferences = Utils.getApp().getSharedPreferences("proxy_teen", Context.MODE_PRIVATE);

    private TeenProxy() {
    }

    public static TeenProxy getInstance() {
        if (sInstance == null) {
            synchronized (TeenProxy.class) {
                if (sInstance == null) {
                    sInstance = new TeenProxy();
                }
            }
        }
        return sInstance;
    }

    public String getPassword() {
        return mPreferences.getString(KEY_PASSWORD, null);
    }

    /**
     * Null turns teen mode off.
     */
    public void setPassword(String password) {
        // apply updates the in-memory value at once and writes to disk in the background. A null
        // value removes the key, so getPassword then returns null.
        mPreferences.edit().putString(KEY_PASSWORD, password).apply();
    }
}
