package com.evdarex.common.services;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.services.IInstallHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Remembers the version code of the last run. The value read at start tells a first install (none
 * stored) and an upgrade (an older code); install() stores the running version.
 */
public class InstallHelperImpl implements IInstallHelper {
    private static final String PREFS_NAME = "common_install";
    private static final String KEY_INSTALL_CODE = "install_code";

    private static InstallHelperImpl sInstance;

    private final SharedPreferences mPreferences;
    /**
     * The code stored by the previous run, 0 on a first install.
     */
    private final int mLastInstallCode;

    private InstallHelperImpl() {
        mPreferences = Utils.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mLastInstallCode = mPreferences.getInt(KEY_INSTALL_CODE, 0);
    }

    @NonNull
    public static InstallHelperImpl getInstance() {
        if (sInstance == null) {
            sInstance = new InstallHelperImpl();
        }
        return sInstance;
    }

    @Override
    public boolean isFirstInstall() {
        return mLastInstallCode == 0;
    }

    @Override
    public int getLastInstallCode() {
        return mLastInstallCode;
    }

    @Override
    public Single<Boolean> install() {
        return Single.fromCallable(() -> {
            int code = AppUtils.getAppVersionCode();
            if (mPreferences.getInt(KEY_INSTALL_CODE, 0) != code) {
                mPreferences.edit().putInt(KEY_INSTALL_CODE, code).apply();
            }
            return true;
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
