/*
 * Carries a user's gift wall as a list that pairs each gift's configuration with how many of that
 * gift were received; the list is null until set.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import java.util.List;

/**
 * The gifts of a user's gift wall: every gift with the number received.
 */
public class UserGiftWallInfoBean {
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
         * The count of this gift received; it is 0 until setNum is called.
         */
        private int num;

        public ConfigBean.GiftBean getGift() {
            return gift;
        }

        public void setGift(ConfigBean.GiftBean gift) {
            this.gift = gift;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
