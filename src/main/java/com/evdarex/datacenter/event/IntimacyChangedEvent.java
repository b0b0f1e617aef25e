package com.evdarex.datacenter.event;

/**
 * The intimacy with a user changed (MQTT type 2001016); data is that user's id.
 */
public class IntimacyChangedEvent {
    private final Long data;

    public IntimacyChangedEvent(Long data) {
        this.data = data;
    }

    public Long getData() {
        return data;
    }
}
