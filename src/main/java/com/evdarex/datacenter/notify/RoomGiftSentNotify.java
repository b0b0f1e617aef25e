/*
 * Typed envelope for a gift sent in a room: Data names sender and receiver as user entities, the
 * gift by config id, and the amount, all read-only.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * {@link Constants#TYPE_ROOM_GIFT_SENT}: a gift was sent in a room.
 */
public class RoomGiftSentNotify extends BaseNotify<RoomGiftSentNotify.Data> {
    public static class Data {
        private TUser sender;
        private TUser receiver;
        private GiftBaseInfo gift;
        /**
         * Number of gifts sent; unlike RoomSendGiftNotify, no price or lottery value is carried.
         */
        private int amount;

        public TUser getSender() {
            return sender;
        }

        public TUser getReceiver() {
            return receiver;
        }

        public GiftBaseInfo getGift() {
            return gift;
        }

        public int getAmount() {
            return amount;
        }
    }
}
