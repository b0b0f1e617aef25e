/*
 * Holds a user's gift wall as an array of GiftBean entries, each pairing a gift id with the count
 * received.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans;

public class GiftWallBean {
    /**
     * Null until setGifts runs or a parser fills it.
     */
    private GiftBean[] gifts;

    public GiftBean[] getGifts() {
        return gifts;
    }

    public void setGifts(GiftBean[] gifts) {
        this.gifts = gifts;
    }

    public static class GiftBean {
        private long giftId;
        /**
         * How many of this gift the user received.
         */
        private int num;

        public long getGiftId() {
            return giftId;
        }

        public void setGiftId(long giftId) {
            this.giftId = giftId;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
