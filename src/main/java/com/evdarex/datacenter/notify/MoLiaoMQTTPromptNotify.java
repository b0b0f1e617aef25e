package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_MQTT_PROMPT}: a prompt to show in a dialog.
 */
public class MoLiaoMQTTPromptNotify extends BaseNotify<MoLiaoMQTTPromptNotify.Data> {
    public static class Data {
        private String content;
        /**
         * Only users of this gender see it; null for all.
         */
        private Integer gender;

        public String getContent() {
            return content;
        }

        public Integer getGender() {
            return gender;
        }
    }
}
