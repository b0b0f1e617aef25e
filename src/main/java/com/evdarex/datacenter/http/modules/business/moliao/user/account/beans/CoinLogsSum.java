/*
 * Holds a single long sum, which reads as 0 until it is set.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

public class CoinLogsSum {
    private long sum;

    public long getSum() {
        return sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }
}
