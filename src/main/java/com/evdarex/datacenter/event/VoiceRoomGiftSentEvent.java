/*
 * Mutable event for a sent gift. The outer object carries a type code and a time, and the nested
 * VoiceRoomGiftSentData says who sent which gift to whom, with amount, price and lottery figures.
 * Nothing is set by a constructor: every field is filled through its setter, so a listener sees
 * the defaults (0, false or null) for anything the producer left out.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * A gift was sent (room gift notify, or sent by the self user).
 */
public class VoiceRoomGiftSentEvent {
    private int type;
    private long time;
    /**
     * Null until setData is called, so listeners should check it before reading sender or gift.
     */
    private VoiceRoomGiftSentData data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public VoiceRoomGiftSentData getData() {
        return data;
    }

    public void setData(VoiceRoomGiftSentData data) {
        this.data = data;
    }

    /**
     * Plain holder built empty and filled field by field; no setter checks its input, so null
     * users or gifts pass through.
     */
    public static class VoiceRoomGiftSentData {
        private TUser sender;
        private TUser receiver;
        /**
         * The gift that was sent; srcGift is set separately and may stay null.
         */
        private GiftBaseInfo gift;
        /**
         * The gift the sent one was made from (type 2 gifts), or null.
         */
        private GiftBaseInfo srcGift;
        /**
         * An int count, while price and lottery are longs, so those two can hold values beyond int
         * range.
         */
        private int amount;
        private long price;
        private long lottery;
        /**
         * Null unless the producer sets it.
         */
        private String messageId;
        /**
         * Stays false unless set explicitly.
         */
        private boolean forceBigLottery;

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

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public boolean isForceBigLottery() {
            return forceBigLottery;
        }

        public void setForceBigLottery(boolean forceBigLottery) {
            this.forceBigLottery = forceBigLottery;
        }
    }
}
