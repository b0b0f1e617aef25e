/*
 * Sends a one-time app activation request through CommonRepository, with a retry budget that is
 * kept in MMKV across launches. Activation starts once both the device-ID header is set and
 * setHttpReady(true) has been called, in either order. After that, checkRetry and activate call
 * each other: every failure schedules the next attempt with a growing delay until the stored
 * budget reaches zero. A success sets the budget to zero.
 */
package com.evdarex.sliao;

import android.util.Log;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IHttpHeader;
import com.evdarex.centralhub.services.IInstallHelper;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.common.services.HttpHeaderImpl;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.util.MMKVUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class VoiceActivator {
    /**
     * Total number of attempts granted on first install; it also sets the delay schedule worked
     * out in checkRetry.
     */
    private static final int MAX_RETRY_TIME = 3;
    private static VoiceActivator sInstance;

    public static VoiceActivator getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceActivator();
        }
        return sInstance;
    }

    private boolean isActivatedStarted = false;
    private boolean isDeviceIdReady;
    private boolean isHttpReady;
    private int restRetryTime;

    /**
     * The constructor needs MMKV to be initialized already, and it also starts the device-ID
     * header setup whose completion counts as one of the two readiness conditions.
     */
    private VoiceActivator() {
        restRetryTime = MMKVUtil.getMMKV().decodeInt("app_activate_rest_retry_time");
        // A stored budget of 0 means either that activation succeeded or ran out, or that nothing
        // was stored yet. The budget is reset to 3 only on a first install, so later launches with
        // 0 send no request.
        if (restRetryTime == 0
                && CentralHub.getService(IInstallHelper.class).isFirstInstall()) {
            setRestRetryTime(MAX_RETRY_TIME);
        }

        IHttpHeader iHttpHeader = CentralHub.getService(IHttpHeader.class);
        if (iHttpHeader == null) {
            Log.e("init", "IHttpHeader is null");
            CentralHub.registerService(IHttpHeader.class, HttpHeaderImpl.getInstance());
            iHttpHeader = CentralHub.getService(IHttpHeader.class);
        }
        //设置deviceId头
        iHttpHeader.setDeviceIdHeader()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceId -> {
                    // Callbacks are observed on the main thread, so the readiness flags are set on
                    // the main thread here.
                    isDeviceIdReady = true;
                    checkActivate();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * 设置Http 准备完成
     */
    public void setHttpReady(boolean httpReady) {
        isHttpReady = httpReady;
        checkActivate();
    }

    private void checkActivate() {
        // isActivatedStarted makes the attempt sequence start only once, even if setHttpReady is
        // called again later.
        if (!isActivatedStarted
                && isDeviceIdReady
                && isHttpReady) {
            isActivatedStarted = true;
            checkRetry();
        }
    }

    private void activate(long delay) {
        Single.timer(delay, TimeUnit.MILLISECONDS)
                .flatMap(aLong -> CommonRepository.getInstance().activate())
                .subscribe(unused -> {
                    setRestRetryTime(0);
                }, throwable -> {
                    throwable.printStackTrace();
                    checkRetry();
                });
    }

    private void checkRetry() {
        if (restRetryTime > 0) {
            // requestTime counts the attempts already made. With a budget of 3, the first attempt
            // waits 0 ms. After a failure the budget is 2, so requestTime is 1 and the wait is
            // 2000 ms. Next the budget is 1, requestTime is 2 and the wait is 4000 ms.
            int requestTime = MAX_RETRY_TIME - restRetryTime;
            long delay;
            if (requestTime == 0) {
                delay = 0;
            } else {
                delay = (long) (Math.pow(2, requestTime) * 1000);
            }
            // The budget is decremented and persisted before the request is sent, so an attempt
            // still counts as used if the app dies while it is in flight.
            setRestRetryTime(restRetryTime - 1);
            activate(delay);
        }
    }

    /**
     * MMKV is written only when the value actually changes, which keeps the stored budget in step
     * with the field.
     */
    private void setRestRetryTime(int time) {
        if (this.restRetryTime != time) {
            restRetryTime = time;
            MMKVUtil.getMMKV().encode("app_activate_rest_retry_time", time);
        }
    }
}
