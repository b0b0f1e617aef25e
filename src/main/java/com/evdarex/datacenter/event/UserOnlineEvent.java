/*
 * Event whose constructor packs a user id and a tip text into a nested UserOnlineEventData, which
 * listeners read through getData().
 */
package com.evdarex.datacenter.event;

/**
 * A user came online (MQTT type 2001017).
 */
public class UserOnlineEvent {
    private final UserOnlineEventData data;

    public UserOnlineEvent(Long userId, String tips) {
        this.data = new UserOnlineEventData(userId, tips);
    }

    public UserOnlineEventData getData() {
        return data;
    }

    public static class UserOnlineEventData {
        /**
         * Boxed Long, so a null id passes through unchecked; tips may be null as well.
         */
        private final Long userId;
        private final String tips;

        public UserOnlineEventData(Long userId, String tips) {
            this.userId = userId;
            this.tips = tips;
        }

        public Long getUserId() {
            return userId;
        }

        public String getTips() {
            return tips;
        }
    }
}
