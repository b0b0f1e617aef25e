/*
 * Fills the HTTP headers kept by DataCenter with device identifiers once privacy consent exists,
 * and lets callers wait until that is done. The constructor either starts at once or waits on the
 * event bus for PrivacyAgreedEvent. initThirdAfterPrivacyAgreed writes the machine code and
 * package name headers, then checkSet starts one asynchronous lookup of OAID, IMEI, Android ID and
 * MAC. The state field and the emitters list are shared by setDeviceIdHeader and checkSet. Callers
 * who arrive while headers are not yet set are queued, and they are all completed, or all failed,
 * when the lookup ends.
 */
package com.evdarex.common.services;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IDeviceId;
import com.evdarex.centralhub.services.IHttpHeader;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.event.PrivacyAgreedEvent;
import com.evdarex.datacenter.repository.CommonRepository;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HttpHeaderImpl implements IHttpHeader {
    private static HttpHeaderImpl sInstance;

    /**
     * Holds setDeviceIdHeader subscribers waiting for the lookup. It is added to inside a create
     * block that runs on the main thread, and drained on the main thread when the lookup ends.
     */
    private final List<SingleEmitter<Boolean>> emitters = new LinkedList<>();

    /**
     * State moves from NOT_SET to SETTING to SET. A failed lookup moves it back to NOT_SET, so a
     * later call can try again.
     */
    private static final int STATE_NOT_SET = 0;
    private static final int STATE_SETTING = 1;
    private static final int STATE_SET = 2;

    @IntDef(value = {STATE_NOT_SET, STATE_SETTING, STATE_SET})
    @Retention(RetentionPolicy.SOURCE)
    private @interface State {
    }

    @State
    private int state = STATE_NOT_SET;

    private HttpHeaderImpl() {
        if (CommonRepository.getInstance().isPrivacyAgreed()) {
            initThirdAfterPrivacyAgreed();
        } else {
            CommonRepository.getInstance().getEventBus().register(this);
        }
    }

    @NonNull
    public static HttpHeaderImpl getInstance() {
        if (sInstance == null) {
            sInstance = new HttpHeaderImpl();
        }
        return sInstance;
    }

    @Override
    public Single<Boolean> setDeviceIdHeader() {
        // The create block runs on the main thread because of subscribeOn below. Before consent,
        // checkSet starts nothing, so a NOT_SET subscriber stays queued until onPrivacyAgreed
        // triggers checkSet.
        return Single.<Boolean>create(emitter -> {
            switch (state) {
                case STATE_NOT_SET:
                    emitters.add(emitter);
                    checkSet();
                    break;
                case STATE_SETTING:
                    emitters.add(emitter);
                    break;
                // Headers are already in place, so the call completes at once without another
                // lookup.
                case STATE_SET:
                    emitter.onSuccess(true);
                    break;
                default:
                    break;
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The machine code and package name headers are written synchronously, before the identifier
     * lookup. A failure reading the package name is ignored, so checkSet still runs.
     */
    public void initThirdAfterPrivacyAgreed() {
        String uniqueDeviceId = DeviceUtils.getUniqueDeviceId();
        DataCenter.getInstance().putHttpHeader("machineCode", uniqueDeviceId);
        try{
            String pkg = Utils.getApp().getPackageName();
            DataCenter.getInstance().putHttpHeader("pkid", pkg);
        }catch (Exception e){
        }
        checkSet();
    }

    private void checkSet() {
        // Starts only with consent and only from NOT_SET. Calls from the constructor, the event
        // and setDeviceIdHeader therefore never run two lookups at once.
        if (CommonRepository.getInstance().isPrivacyAgreed() && state == STATE_NOT_SET) {
            state = STATE_SETTING;
            IDeviceId deviceId = CentralHub.getService(IDeviceId.class);
            if (deviceId == null) {
                CentralHub.registerService(IDeviceId.class, DeviceIdImpl.getInstance());
                deviceId = CentralHub.getService(IDeviceId.class);
            }
            // Each identifier falls back to an empty string on error. One missing value just
            // leaves its header out instead of failing the zip.
            Single.zip(
                    deviceId.getOAID().onErrorReturnItem(""),
                    deviceId.getIMEI().onErrorReturnItem(""),
                    deviceId.getAndroidId().onErrorReturnItem(""),
                    deviceId.getMac().onErrorReturnItem(""),
                    (o1, o2, o3, o4) -> new Object[]{o1, o2, o3, o4}
            ).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(objects -> {
                        String oaid = (String) objects[0];
                        String imei = (String) objects[1];
                        String androidId = (String) objects[2];
                        String mac = (String) objects[3];
                        if (!TextUtils.isEmpty(oaid)) {
                            DataCenter.getInstance().putHttpHeader("OAID", oaid);
                        }
                        if (!TextUtils.isEmpty(imei)) {
                            DataCenter.getInstance().putHttpHeader("IMEI", imei);
                        }
                        if (!TextUtils.isEmpty(androidId)) {
                            DataCenter.getInstance().putHttpHeader("androidid", androidId);
                        }
                        if (!TextUtils.isEmpty(mac)) {
                            DataCenter.getInstance().putHttpHeader("mac", mac);
                        }
                        // The waiters are copied and the list cleared before any callback runs. A
                        // subscriber that subscribes again from inside onSuccess or onError is
                        // therefore added to a fresh list, not the one being looped over.
                        state = STATE_SET;
                        List<SingleEmitter<Boolean>> copy = new ArrayList<>(emitters);
                        emitters.clear();
                        for (SingleEmitter<Boolean> e : copy) {
                            e.onSuccess(true);
                        }
                    }, throwable -> {
                        // Resetting to NOT_SET lets the next setDeviceIdHeader call start a new
                        // lookup. Every queued caller receives the same throwable.
                        state = STATE_NOT_SET;
                        List<SingleEmitter<Boolean>> copy = new ArrayList<>(emitters);
                        emitters.clear();
                        for (SingleEmitter<Boolean> e : copy) {
                            e.onError(throwable);
                        }
                    });
        }
    }

    /**
     * Runs on the main thread when consent is posted. It writes the headers and starts the lookup,
     * which completes any queued waiters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent event) {
        initThirdAfterPrivacyAgreed();
    }
}
