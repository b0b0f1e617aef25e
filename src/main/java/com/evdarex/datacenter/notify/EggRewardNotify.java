/*
 * Typed envelope for an egg reward notify: BaseNotify supplies type and time, and Data names the
 * rewarded user, the gift by its config id and the amount.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * {@link Constants#TYPE_EGG_REWARD}: a user got an egg reward.
 */
public class EggRewardNotify extends BaseNotify<EggRewardNotify.Data> {
    public static class Data {
        private TUser user;
        private GiftBaseInfo gift;
        /**
         * Held as an int, unlike the long reward fields of the lucky gift notifies.
         */
        private int amount;

        public TUser getUser() {
            return user;
        }

        public GiftBaseInfo getGift() {
            return gift;
        }

        public int getAmount() {
            return amount;
        }
    }
}
