/*
 * Reply model with one primitive interacted flag, which stays false unless it is set.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans;

public class InteractionStatusBean {
    private boolean interacted;

    public boolean isInteracted() {
        return interacted;
    }

    public void setInteracted(boolean interacted) {
        this.interacted = interacted;
    }
}
