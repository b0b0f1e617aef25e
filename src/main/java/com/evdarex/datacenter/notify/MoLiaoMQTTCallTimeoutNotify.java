package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_MQTT_CALL_TIMEOUT}: the call was not answered in time.
 */
public class MoLiaoMQTTCallTimeoutNotify extends BaseNotify<MoLiaoMQTTCallTimeoutNotify.Data> {
    public static class Data {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
