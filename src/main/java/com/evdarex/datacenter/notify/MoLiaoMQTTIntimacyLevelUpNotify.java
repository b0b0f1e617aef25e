package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_MQTT_INTIMACY_LEVEL_UP}: the intimacy with a user reached a new level.
 */
public class MoLiaoMQTTIntimacyLevelUpNotify extends BaseNotify<MoLiaoMQTTIntimacyLevelUpNotify.Data> {
    public static class Data {
        private long userId;
        private double intimacy;

        public long getUserId() {
            return userId;
        }

        public double getIntimacy() {
            return intimacy;
        }
    }
}
