/*
 * Reply model with a vip level and an expireTime stored as a long. Both fields are primitives, so
 * any field left unset keeps Java's default of 0.
 */
package com.evdarex.datacenter.http.modules.base.user.vip.beans;

public class InfoBean {
    /**
     * 0 when the user has no VIP.
     */
    private int vip;
    private long expireTime;

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
