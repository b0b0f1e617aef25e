/*
 * Typed envelope for a lucky gift pond win: Data holds the winning user and the reward as a long,
 * with no gift attached, unlike LuckyGiftRewardNotify.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * {@link Constants#TYPE_LUCKY_GIFT_POND_REWARD}: a user won the lucky gift pond.
 */
public class LuckyGiftPondRewardNotify extends BaseNotify<LuckyGiftPondRewardNotify.Data> {
    public static class Data {
        private TUser user;
        private long reward;

        public TUser getUser() {
            return user;
        }

        public long getReward() {
            return reward;
        }
    }
}
