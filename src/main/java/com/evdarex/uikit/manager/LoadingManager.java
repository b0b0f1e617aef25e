package com.evdarex.uikit.manager;

import android.app.Activity;
import android.app.Dialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.evdarex.uikit.R;

/**
 * One loading popup at a time, shown over the top activity. It cannot be cancelled by the user;
 * hideLoading takes it away.
 */
public class LoadingManager {
    private static LoadingManager sInstance;

    private Dialog mLoading;

    private LoadingManager() {
    }

    public static LoadingManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingManager();
        }
        return sInstance;
    }

    /**
     * Keeps a popup already showing over the top activity; one left over another activity is
     * replaced. Without a living top activity nothing is shown.
     */
    public void showLoading() {
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityUtils.getTopActivity();
            if (mLoading != null && mLoading.isShowing() && mLoading.getOwnerActivity() == activity) {
                return;
            }
            dismiss();
            if (!ActivityUtils.isActivityAlive(activity)) {
                return;
            }
            mLoading = new Dialog(activity, R.style.uikit_common_dialog);
            mLoading.setOwnerActivity(activity);
            mLoading.setContentView(R.layout.uikit_popup_loading);
            mLoading.setCancelable(false);
            mLoading.show();
        });
    }

    public void hideLoading() {
        ThreadUtils.runOnUiThread(this::dismiss);
    }

    private void dismiss() {
        if (mLoading != null) {
            // A popup whose activity is gone went away with its window.
            if (mLoading.isShowing() && ActivityUtils.isActivityAlive(mLoading.getOwnerActivity())) {
                mLoading.dismiss();
            }
            mLoading = null;
        }
    }
}
