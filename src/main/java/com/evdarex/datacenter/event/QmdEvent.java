package com.evdarex.datacenter.event;

/**
 * The intimacy with a user changed (MQTT type 2001016); data is that user's id.
 */
public class QmdEvent {
    private final Long data;

    public QmdEvent(Long data) {
        this.data = data;
    }

    public Long getData() {
        return data;
    }
}
