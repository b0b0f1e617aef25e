package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_MQTT_MEDAL_GOTTEN}: the self user got a medal.
 */
public class MoLiaoMQTTMedalGottenNotify extends BaseNotify<MoLiaoMQTTMedalGottenNotify.Data> {
    public static class Data {
        /**
         * Id of the medal in the medal config.
         */
        private long id;

        public long getId() {
            return id;
        }
    }
}
