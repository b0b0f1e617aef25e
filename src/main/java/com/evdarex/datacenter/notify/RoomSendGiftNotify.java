/*
 * Typed envelope for a sent gift, richer than RoomGiftSentNotify: besides sender, receiver, gift
 * and amount it carries a source gift, a price and a lottery value. Unlike the other notify
 * payloads here, its payload type is named RoomSendGiftData instead of Data and has setters for
 * every field, so code can build or change a payload as well as read one.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * {@link Constants#TYPE_ROOM_SEND_GIFT}: a gift was sent.
 */
public class RoomSendGiftNotify extends BaseNotify<RoomSendGiftNotify.RoomSendGiftData> {
    /**
     * Mutable payload in which every getter has a matching setter; nothing checks the values, so a
     * null sender, receiver or gift is stored as given.
     */
    public static class RoomSendGiftData {
        private TUser sender;
        private TUser receiver;
        private GiftBaseInfo gift;
        /**
         * The gift the sent one was made from (type 2 gifts), or null.
         */
        private GiftBaseInfo srcGift;
        private int amount;
        private long price;
        private long lottery;

        public TUser getSender() {
            return sender;
        }

        public void setSender(TUser sender) {
            this.sender = sender;
        }

        public TUser getReceiver() {
            return receiver;
        }

        public void setReceiver(TUser receiver) {
            this.receiver = receiver;
        }

        public GiftBaseInfo getGift() {
            return gift;
        }

        public void setGift(GiftBaseInfo gift) {
            this.gift = gift;
        }

        public GiftBaseInfo getSrcGift() {
            return srcGift;
        }

        /**
         * Null is allowed, as the field comment states for gifts that were not made from another.
         */
        public void setSrcGift(GiftBaseInfo srcGift) {
            this.srcGift = srcGift;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public long getLottery() {
            return lottery;
        }

        public void setLottery(long lottery) {
            this.lottery = lottery;
        }
    }
}
