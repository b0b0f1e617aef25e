package com.evdarex.datacenter.event;

/**
 * The new-gift mark (gift list changed since last seen) was set or cleared.
 */
public class IsNewGiftChangedEvent {
    private final boolean value;

    public IsNewGiftChangedEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
