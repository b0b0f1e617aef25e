package com.evdarex.datacenter.event;

/**
 * The setting that keeps the foreground service always running was switched.
 */
public class AlwaysServiceOpenedChangedEvent {
    private final boolean value;

    public AlwaysServiceOpenedChangedEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
