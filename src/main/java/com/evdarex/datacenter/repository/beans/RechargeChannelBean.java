package com.evdarex.datacenter.repository.beans;

/**
 * A recharge goods of a pay channel; type 1 pays through AliPay, 2 through WeChat.
 */
public class RechargeChannelBean {
    private long id;
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
