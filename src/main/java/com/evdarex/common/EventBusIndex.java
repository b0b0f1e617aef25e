/*
 * Gives EventBus a prebuilt map from each subscriber class to its subscriber methods, so it can
 * find them without scanning the classes for annotations. The static block fills the map once with
 * four classes. Each class has one method that takes one event type and is delivered on the main
 * thread. getSubscriberInfo only reads the map afterwards.
 */
package com.evdarex.common;

import com.evdarex.common.services.CrashReportImpl;
import com.evdarex.common.services.HttpHeaderImpl;
import com.evdarex.common.services.resource.DyResourcePathProviderImpl;
import com.evdarex.common.services.resource.ResourcePathProviderImpl;
import com.evdarex.datacenter.event.ApiConfigChangedEvent;
import com.evdarex.datacenter.event.PrivacyAgreedEvent;
import com.evdarex.datacenter.event.ServerConfigChangedEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by subscriber class. It is written only in the static block and only read after that.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag makes EventBus check superclasses as well. The method name and event type
        // must match a method declared in the subscriber, or EventBus throws when that class
        // registers.
        putIndex(new SimpleSubscriberInfo(DyResourcePathProviderImpl.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onServerConfigChanged", ServerConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ResourcePathProviderImpl.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        // HttpHeaderImpl and CrashReportImpl both subscribe to PrivacyAgreedEvent, so one posted
        // event reaches both on the main thread.
        putIndex(new SimpleSubscriberInfo(HttpHeaderImpl.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CrashReportImpl.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // Putting the same class again would replace its earlier entry.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
