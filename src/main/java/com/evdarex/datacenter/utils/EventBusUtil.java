package com.evdarex.datacenter.utils;

import com.evdarex.datacenter.DataCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * Builds the private EventBus of a repository, proxy or client with the subscriber indexes that
 * were added to DataCenter; classes missing from them are found by reflection.
 */
public class EventBusUtil {
    public static EventBus newInstance() {
        EventBusBuilder builder = EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false);
        for (SubscriberInfoIndex index : DataCenter.getInstance().getIndexes()) {
            builder.addIndex(index);
        }
        return builder.build();
    }
}
