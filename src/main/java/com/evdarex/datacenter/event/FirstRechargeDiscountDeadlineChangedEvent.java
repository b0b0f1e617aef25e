package com.evdarex.datacenter.event;

/**
 * The deadline of the first-recharge discount changed (server time).
 */
public class FirstRechargeDiscountDeadlineChangedEvent {
    private final long value;

    public FirstRechargeDiscountDeadlineChangedEvent(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
