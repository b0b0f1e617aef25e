/*
 * Shows an info toast when the automatic greeting turns off, listening only on MoLiaoRepository's
 * bus once getInstance has run.
 */
package com.evdarex.sliao.manager;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.event.AutoGreetStateChangedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tells the user when the automatic greeting stops.
 */
public class MoLiaoAutoGreetStopManager {
    private static MoLiaoAutoGreetStopManager sInstance;

    private MoLiaoAutoGreetStopManager() {
        // There is no VerifyRepository registration, so there is no logout handling here.
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    public static MoLiaoAutoGreetStopManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoLiaoAutoGreetStopManager();
        }
        return sInstance;
    }

    /**
     * value: whether the automatic greeting is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoGreetStateChanged(AutoGreetStateChangedEvent event) {
        // Only a change to off shows the toast; turning it on shows nothing, and each repeated off
        // event shows one toast.
        if (!event.getValue()) {
            CentralHub.getService(IToast.class).toastInfo(R.string.app_start_auto_greet_stopped);
        }
    }
}
