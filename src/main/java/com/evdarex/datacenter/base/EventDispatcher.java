package com.evdarex.datacenter.base;

import com.evdarex.datacenter.utils.EventBusUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Owns one EventBus on which the subclass posts its events; listeners register on getEventBus().
 */
public class EventDispatcher {
    private final EventBus mEventBus = EventBusUtil.newInstance();

    public EventBus getEventBus() {
        return mEventBus;
    }
}
