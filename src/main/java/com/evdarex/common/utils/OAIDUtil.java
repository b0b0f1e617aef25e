/*
 * Fetches the device OAID once through MdidSdkHelper and shares the outcome with every caller of
 * getOAID. All state is touched on the main thread, because the Single subscribes there and the
 * SDK callback is posted back to the UI thread. The first subscriber starts the lookup and a
 * 3-second timer, and later subscribers wait in emitters until onSuccess or onError settles them
 * all. Either outcome marks the lookup completed, so a failure is cached and not retried.
 */
package com.evdarex.common.utils;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.common.R;
import com.evdarex.datacenter.http.exceptions.ApiException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.LinkedList;
import java.util.List;

public class OAIDUtil {
    private static OAIDUtil sInstance;
    private boolean isLoading = false;
    private boolean isCompleted = false;
    private String oaid = null;
    private final List<SingleEmitter<String>> emitters =new LinkedList<>();
    private OAIDUtil(){

    }

    public static OAIDUtil getInstance() {
        if (sInstance==null){
            sInstance = new OAIDUtil();
        }
        return sInstance;
    }

    public Single<String> getOAID(){
        return Single.<String>create(emitter ->{
            // A settled lookup answers at once from the cache, and an empty cached value, as left
            // by onError, reaches the subscriber as an error.
            if (isCompleted) {
                if (TextUtils.isEmpty(oaid)) {
                    emitter.onError(new ApiException(1, Utils.getApp().getString(R.string.common_failed)));
                }
                emitter.onSuccess(oaid);
                return;
            }
            emitters.add(emitter);
            // A lookup is already running, so this emitter only waits in the queue.
            if (isLoading) {
                return;
            }
            isLoading = true;
            // If the SDK has not answered within 3000 ms, the timer fails every queued emitter.
            CountDownTimer timer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    onError();
                }
            }.start();
            int sdkGetReturnCode = MdidSdkHelper.InitSdk(Utils.getApp(), true, (isSupport, listener) ->
                    ThreadUtils.runOnUiThread(() -> {
                        // The timer or a bad return code may already have settled the lookup, and
                        // a late SDK answer is then dropped.
                        if (isCompleted) {
                            return;
                        }
                        timer.cancel();
                        if (isSupport && listener != null) {
                            String oaid = listener.getOAID();
                            if (TextUtils.isEmpty(oaid)) {
                                onError();
                                return;
                            }
                            IConfigProvider configProvider = CentralHub.getService(IConfigProvider.class);
                            // When the config treats zero as null, an ID made only of zeros and
                            // dashes, such as 00000000-0000-0000-0000-000000000000, counts as a
                            // failure.
                            if (configProvider != null &&
                                    configProvider
                                            .getLocalConfig()
                                            .getOaid()
                                            .isTreatZeroAsNull() &&
                                    oaid.matches("[0-]+")) {
                                onError();
                                return;
                            }
                            onSuccess(oaid);
                        } else {
                            onError();
                        }
                    }));
            // Any return code other than 1008614 stops the timer and fails the lookup at once.
            if (sdkGetReturnCode != 1008614) {
                timer.cancel();
                onError();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private void onSuccess(String oaid){
        isLoading = false;
        isCompleted = true;
        this.oaid = oaid;
        // Emitters are notified in queue order, and the queue is then cleared so each one is
        // settled exactly once.
        for (SingleEmitter<String> emitter : emitters) {
            emitter.onSuccess(oaid);
        }
        emitters.clear();
    }

    private void onError() {
        isLoading = false;
        isCompleted = true;
        ApiException e = new ApiException(1, Utils.getApp().getString(R.string.common_failed));
        for (SingleEmitter<String> emitter : emitters) {
            emitter.onError(e);
        }
        emitters.clear();
    }
}
