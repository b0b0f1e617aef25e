/*
 * Connects ICrashReport to the Bugly CrashReport SDK, and holds off all SDK setup until the user
 * agrees to the privacy policy. The constructor runs the setup at once if consent is already
 * given. Otherwise it registers on the repository's event bus, and onPrivacyAgreed runs the setup
 * later. Setup builds a UserStrategy from the device id, the model and the local config's channel
 * code. It then gathers four device identifiers through IDeviceId and attaches the non-empty ones
 * as user data. setUserId, putUserData and postCatchedException pass their arguments straight to
 * the SDK.
 */
package com.evdarex.common.services;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ICrashReport;
import com.evdarex.centralhub.services.IDeviceId;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.datacenter.event.PrivacyAgreedEvent;
import com.evdarex.datacenter.repository.CommonRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CrashReportImpl implements ICrashReport {
    private static CrashReportImpl sInstance;

    /**
     * Device identifiers are read only after consent. Before that, the instance only waits for
     * PrivacyAgreedEvent.
     */
    private CrashReportImpl() {
        if (CommonRepository.getInstance().isPrivacyAgreed()) {
            initThirdAfterPrivacyAgreed();
        } else {
            CommonRepository.getInstance().getEventBus().register(this);
        }
    }

    @NonNull
    public static CrashReportImpl getInstance() {
        if (sInstance == null) {
            sInstance = new CrashReportImpl();
        }
        return sInstance;
    }

    @Override
    public void setUserId(String id) {
        CrashReport.setUserId(id);
    }

    @Override
    public void putUserData(String key, String value) {
        // User data is attached with the application context from Utils.getApp().
        CrashReport.putUserData(Utils.getApp(), key, value);
    }

    @Override
    public void postCatchedException(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }

    private void initThirdAfterPrivacyAgreed() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(Utils.getApp());
        strategy.setDeviceID(DeviceUtils.getUniqueDeviceId());
        strategy.setDeviceModel(DeviceUtils.getModel());
        Log.d("异常初始化", "initThirdAfterPrivacyAgreed:");
        // A missing IConfigProvider service or a null Bugly section throws NullPointerException
        // here. It is caught and printed, so the SDK stays uninitialized, but the identifier
        // upload below still runs.
        try {
            IConfigProvider configProvider = CentralHub.getService(IConfigProvider.class);
            LocalConfigBean configBean = configProvider.getLocalConfig();
            // With no local config, initCrashReport is skipped and no exception is raised.
            if (configBean != null) {
                strategy.setAppChannel(configBean.getChannelCode());
                CrashReport.initCrashReport(Utils.getApp().getApplicationContext(), configBean.getBugly().getAppId(), false, strategy);
            }
            Log.d("异常初始化", "初始化完成");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // DeviceIdImpl is registered on demand, so the zip below has a service to ask.
        IDeviceId deviceId = CentralHub.getService(IDeviceId.class);
        if (deviceId == null) {
            CentralHub.registerService(IDeviceId.class, DeviceIdImpl.getInstance());
            deviceId = CentralHub.getService(IDeviceId.class);
        }
        // Each source falls back to an empty string on error, so one failed lookup does not fail
        // the whole zip. For example, if IMEI fails, the array is {oaid, "", androidId, mac} and
        // IMEI is skipped below. Any other error goes to the IToast service, which is looked up
        // when the subscription is made.
        Single.zip(
                deviceId.getOAID().onErrorReturnItem(""),
                deviceId.getIMEI().onErrorReturnItem(""),
                deviceId.getAndroidId().onErrorReturnItem(""),
                deviceId.getMac().onErrorReturnItem(""),
                (o1, o2, o3, o4) -> new Object[]{o1, o2, o3, o4}
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(objects -> {
                    // The values arrive on the main thread in zip order: OAID, IMEI, Android ID,
                    // MAC.
                    String oaid = (String) objects[0];
                    String imei = (String) objects[1];
                    String androidId = (String) objects[2];
                    String mac = (String) objects[3];
                    //上传
                    if (!TextUtils.isEmpty(oaid)) {
                        // Empty values are skipped, so only identifiers that were actually found
                        // are sent as user data.
                        putUserData("OAID", oaid);
                    }
                    if (!TextUtils.isEmpty(imei)) {
                        putUserData("IMEI", imei);
                    }
                    if (!TextUtils.isEmpty(androidId)) {
                        putUserData("AndroidId", androidId);
                    }
                    if (!TextUtils.isEmpty(mac)) {
                        putUserData("MAC", mac);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Runs on the main thread when the consent event is posted. The event bus calls it only while
     * this instance is registered, which the constructor arranges.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent event) {
        initThirdAfterPrivacyAgreed();
    }
}
