package com.evdarex.datacenter;

import com.evdarex.datacenter.utils.EventBusUtil;

import io.reactivex.Single;

import org.greenrobot.eventbus.EventBus;

/**
 * Hook of a business module into the data layer: it joins the config check, login and logout of
 * the session, and posts its own events on its bus.
 */
public abstract class BaseModule {
    private final EventBus mEventBus = EventBusUtil.newInstance();

    public EventBus getEventBus() {
        return mEventBus;
    }

    /**
     * Runs after the common configs are checked, at start-up.
     */
    public abstract Single<Boolean> doCheckConfig();

    /**
     * Runs once the common login steps succeeded; an error fails the login.
     */
    public abstract Single<Boolean> doLogin();

    public abstract Single<Boolean> doLogout();
}
