/*
 * Both kinds of toast go through show, which cancels the previous toast kept in mToast and makes a
 * new one on the application context. The resource overloads resolve the string first.
 */
package com.evdarex.uikit.manager;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Shows the app's toasts from any thread. A new toast replaces the one still showing; errors stay
 * up longer than information.
 */
public class ToastManager {
    private static ToastManager sInstance;

    private Toast mToast;

    private ToastManager() {
    }

    public static ToastManager getInstance() {
        if (sInstance == null) {
            sInstance = new ToastManager();
        }
        return sInstance;
    }

    public void toastInfo(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public void toastInfo(@StringRes int resId) {
        toastInfo(Utils.getApp().getString(resId));
    }

    public void toastError(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public void toastError(@StringRes int resId) {
        toastError(Utils.getApp().getString(resId));
    }

    private void show(String message, int duration) {
        // mToast is only read and written inside this UI-thread runnable, so calls from several
        // threads cannot interleave the cancel and the replace.
        ThreadUtils.runOnUiThread(() -> {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(Utils.getApp(), message, duration);
            mToast.show();
        });
    }
}
