/*
 * Reply model for a gift bought in the shop: a nested gift with its id and price, plus a long
 * named lottery.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans;

public class GiftShopBean {
    private GiftBean gift;
    private long lottery;

    public GiftBean getGift() {
        return gift;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    public long getLottery() {
        return lottery;
    }

    public void setLottery(long lottery) {
        this.lottery = lottery;
    }

    /**
     * This is a nested gift type of its own. GiftBagBean.GiftBean has the same two fields but is a
     * separate class, so values of one cannot be assigned to the other.
     */
    public static class GiftBean {
        private long id;
        private long price;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }
    }
}
