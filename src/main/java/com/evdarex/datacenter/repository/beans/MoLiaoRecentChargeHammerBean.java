package com.evdarex.datacenter.repository.beans;

/**
 * The hammer of the last recharge: its type and count.
 */
public class MoLiaoRecentChargeHammerBean {
    private int num;
    private int type;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
