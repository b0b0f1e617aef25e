package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.withdraw.beans;

public class StateBean {
    /**
     * False when the user may not withdraw.
     */
    private boolean state;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
