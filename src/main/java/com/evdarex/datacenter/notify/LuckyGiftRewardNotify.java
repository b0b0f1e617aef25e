/*
 * Typed envelope for a win with a lucky gift: Data pairs the winning user with the gift, named
 * only by its config id through GiftBaseInfo, and the reward won as a long.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * {@link Constants#TYPE_LUCKY_GIFT_REWARD}: a user won with a lucky gift.
 */
public class LuckyGiftRewardNotify extends BaseNotify<LuckyGiftRewardNotify.Data> {
    public static class Data {
        private TUser user;
        private GiftBaseInfo gift;
        private long reward;

        public TUser getUser() {
            return user;
        }

        public GiftBaseInfo getGift() {
            return gift;
        }

        public long getReward() {
            return reward;
        }
    }
}
