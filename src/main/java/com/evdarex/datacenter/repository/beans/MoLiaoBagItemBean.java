package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

/**
 * An item in the self user's bag: a gift or, when gift is null, a hammer of that type.
 */
public class MoLiaoBagItemBean {
    private int num;
    private ConfigBean.GiftBean gift;
    private Integer hammer;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    public void setGift(ConfigBean.GiftBean gift) {
        this.gift = gift;
    }

    public Integer getHammer() {
        return hammer;
    }

    public void setHammer(Integer hammer) {
        this.hammer = hammer;
    }
}
