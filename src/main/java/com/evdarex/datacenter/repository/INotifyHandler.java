package com.evdarex.datacenter.repository;

import com.evdarex.datacenter.event.MQTTEvent;

/**
 * Receives every MQTT notify with its integer "type", before VerifyRepository handles it.
 */
public interface INotifyHandler {
    void handleNotify(int type, MQTTEvent event);
}
