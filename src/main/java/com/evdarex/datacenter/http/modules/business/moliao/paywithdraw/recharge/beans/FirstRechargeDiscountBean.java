package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge.beans;

public class FirstRechargeDiscountBean {
    /**
     * End of the offer in server time (ms); 0 when there is none.
     */
    private long deadline;

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }
}
