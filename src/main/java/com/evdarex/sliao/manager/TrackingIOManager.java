package com.evdarex.sliao.manager;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILogger;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.PrivacyAgreedEvent;
import com.evdarex.datacenter.event.RegisterEvent;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.VerifyRepository;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reports installs (after privacy consent), registrations and logins for the attribution of the
 * channel that brought the user, when the local config enables it. No attribution service can be
 * reached here, so the reports go to the app's log.
 */
public class TrackingIOManager {
    private static final String TAG = "TrackingIO";
    private static TrackingIOManager sInstance;

    private boolean isEnabled;

    private TrackingIOManager() {
    }

    public static TrackingIOManager getInstance() {
        if (sInstance == null) {
            sInstance = new TrackingIOManager();
        }
        return sInstance;
    }

    public void enable() {
        if (isEnabled) {
            return;
        }
        isEnabled = true;
        CommonRepository.getInstance().getEventBus().register(this);
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    private void report(String event) {
        CentralHub.getService(ILogger.class).i(TAG, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent event) {
        report("install");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegister(RegisterEvent event) {
        report("register " + event.getUserId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        report("login " + event.getLoginType());
    }
}
