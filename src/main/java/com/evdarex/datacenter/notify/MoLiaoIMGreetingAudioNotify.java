package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_IM_GREETING_AUDIO}: the payload of a greeting audio IM message.
 */
public class MoLiaoIMGreetingAudioNotify extends BaseNotify<MoLiaoIMGreetingAudioNotify.Data> {
    public static class Data {
        private String url;
        /**
         * Milliseconds.
         */
        private long duration;

        public String getUrl() {
            return url;
        }

        public long getDuration() {
            return duration;
        }
    }
}
