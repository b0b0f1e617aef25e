package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_MQTT_INVITATION_REWARD}: the self user got a reward for an invited user.
 */
public class MoLiaoMQTTInvitationRewardNotify extends BaseNotify<MoLiaoMQTTInvitationRewardNotify.Data> {
    public static class Data {
        /**
         * The invited user.
         */
        private long userId;
        private long reward;

        public long getUserId() {
            return userId;
        }

        public long getReward() {
            return reward;
        }
    }
}
