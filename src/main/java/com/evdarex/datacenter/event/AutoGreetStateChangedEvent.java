package com.evdarex.datacenter.event;

/**
 * Auto greeting was started or stopped.
 */
public class AutoGreetStateChangedEvent {
    private final boolean value;

    public AutoGreetStateChangedEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
