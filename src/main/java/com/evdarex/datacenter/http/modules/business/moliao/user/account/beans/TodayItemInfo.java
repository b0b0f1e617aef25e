package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

public class TodayItemInfo {
    private long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
