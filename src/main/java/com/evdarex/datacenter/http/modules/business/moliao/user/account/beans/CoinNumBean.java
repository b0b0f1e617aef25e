/*
 * Holds a single long num, which reads as 0 until it is set or parsed.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

public class CoinNumBean {
    private long num;

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }
}
