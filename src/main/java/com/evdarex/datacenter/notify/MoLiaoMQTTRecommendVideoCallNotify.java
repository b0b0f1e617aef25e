package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * {@link Constants#TYPE_MO_LIAO_MQTT_RECOMMEND_VIDEO_CALL}: a user is recommended for a video call.
 */
public class MoLiaoMQTTRecommendVideoCallNotify extends BaseNotify<MoLiaoMQTTRecommendVideoCallNotify.Data> {
    public static class Data {
        private long notifyId;
        private TUser user;
        /**
         * When the recommendation expires (server time).
         */
        private long endTime;

        public long getNotifyId() {
            return notifyId;
        }

        public TUser getUser() {
            return user;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
