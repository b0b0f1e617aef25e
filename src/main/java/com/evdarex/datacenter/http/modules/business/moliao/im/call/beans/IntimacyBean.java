package com.evdarex.datacenter.http.modules.business.moliao.im.call.beans;

public class IntimacyBean {
    /**
     * Intimacy needed before a call is allowed.
     */
    private double intimacy;

    public double getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(double intimacy) {
        this.intimacy = intimacy;
    }
}
