package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_MQTT_CHARM_LEVEL_CHANGED}: the charm level of the self user changed.
 */
public class MoLiaoMQTTCharmLevelChangedNotify extends BaseNotify<MoLiaoMQTTCharmLevelChangedNotify.Data> {
    public static class Data {
        private int charmLevel;

        public int getCharmLevel() {
            return charmLevel;
        }
    }
}
