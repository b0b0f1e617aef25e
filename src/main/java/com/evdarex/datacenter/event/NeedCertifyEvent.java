package com.evdarex.datacenter.event;

/**
 * The server requires the certification of the self user; charge: the certification required
 * before a recharge.
 */
public class NeedCertifyEvent {
    private final boolean charge;

    public NeedCertifyEvent() {
        this(false);
    }

    public NeedCertifyEvent(boolean charge) {
        this.charge = charge;
    }

    public boolean getCharge() {
        return charge;
    }
}
