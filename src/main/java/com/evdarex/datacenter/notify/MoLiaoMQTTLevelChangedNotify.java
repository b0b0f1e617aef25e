package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_MQTT_LEVEL_CHANGED}: the wealth level of the self user changed.
 */
public class MoLiaoMQTTLevelChangedNotify extends BaseNotify<MoLiaoMQTTLevelChangedNotify.Data> {
    public static class Data {
        private int level;

        public int getLevel() {
            return level;
        }
    }
}
