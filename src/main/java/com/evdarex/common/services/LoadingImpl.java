package com.evdarex.common.services;

import androidx.annotation.NonNull;

import com.evdarex.centralhub.services.ILoading;
import com.evdarex.uikit.manager.LoadingManager;

/**
 * Adapter from ILoading to the uikit LoadingManager, which shows the popup on the top activity.
 */
public class LoadingImpl implements ILoading {
    private static LoadingImpl sInstance;

    private LoadingImpl() {

    }

    @NonNull
    public static LoadingImpl getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingImpl();
        }
        return sInstance;
    }

    @Override
    public void showLoading() {
        LoadingManager.getInstance().showLoading();
    }

    @Override
    public void hideLoading() {
        LoadingManager.getInstance().hideLoading();
    }
}
