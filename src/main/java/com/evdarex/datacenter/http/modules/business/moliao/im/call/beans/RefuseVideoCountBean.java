package com.evdarex.datacenter.http.modules.business.moliao.im.call.beans;

/**
 * Reply model with one int count, which stays 0 until it is set.
 */
public class RefuseVideoCountBean {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
