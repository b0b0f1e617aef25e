package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_MQTT_MATCH_TIMEOUT}: the call matching found nobody in time.
 */
public class MoLiaoMQTTMatchTimeoutNotify extends BaseNotify<Object> {
}
