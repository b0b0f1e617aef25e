/*
 * Each id getter passes a reader to read(), which defers the reader to subscription on the io
 * scheduler. read() turns a null or empty result into an error carrying the common_failed string.
 * The OAID comes straight from OAIDUtil, so read() does not apply its empty-id rule to it. The
 * single instance is made on the first getInstance call.
 */
package com.evdarex.common.services;

import android.Manifest;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.services.IDeviceId;
import com.evdarex.common.R;
import com.evdarex.common.utils.OAIDUtil;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Reads the device identifiers off the main thread. An id the device does not give (empty, or
 * IMEI without the phone permission) fails its Single.
 */
public class DeviceIdImpl implements IDeviceId {
    private static DeviceIdImpl sInstance;

    private DeviceIdImpl() {

    }

    @NonNull
    public static DeviceIdImpl getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceIdImpl();
        }
        return sInstance;
    }

    @Override
    public Single<String> getMac() {
        return read(DeviceUtils::getMacAddress);
    }

    @Override
    public Single<String> getAndroidId() {
        return read(DeviceUtils::getAndroidID);
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public Single<String> getIMEI() {
        // Without READ_PHONE_STATE the reader gives "", and read() turns that into an error
        // instead of calling PhoneUtils.getIMEI.
        return read(() -> PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE) ? PhoneUtils.getIMEI() : "");
    }

    @Override
    public Single<String> getOAID() {
        return OAIDUtil.getInstance().getOAID();
    }

    private Single<String> read(Callable<String> reader) {
        // Every subscription calls the reader again, so an id is never cached here.
        return Single.fromCallable(() -> {
            String id = reader.call();
            // TextUtils.isEmpty is true for both null and "", so either makes the Single fail.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalStateException(Utils.getApp().getString(R.string.common_failed));
            }
            return id;
        }).subscribeOn(Schedulers.io());
    }
}
