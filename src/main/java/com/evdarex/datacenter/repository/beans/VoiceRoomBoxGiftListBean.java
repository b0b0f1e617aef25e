/*
 * Carries the gifts a treasure box can consist of, each pairing a gift configuration with its
 * price; the list is null until set.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import java.util.List;

/**
 * The gifts a treasure box can be made of, with the price of each.
 */
public class VoiceRoomBoxGiftListBean {
    private List<GiftBean> gifts;

    public List<GiftBean> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftBean> gifts) {
        this.gifts = gifts;
    }

    public static class GiftBean {
        private ConfigBean.GiftBean gift;
        /**
         * Held as a long, so prices beyond the int range are kept; it is 0 until setPrice is
         * called.
         */
        private long price;

        public ConfigBean.GiftBean getGift() {
            return gift;
        }

        public void setGift(ConfigBean.GiftBean gift) {
            this.gift = gift;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }
    }
}
