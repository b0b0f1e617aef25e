package com.evdarex.datacenter.event;

/**
 * The app-update notify (MQTT type 2001015); data is its JSON message.
 */
public class CheckUpdEvent {
    private final String data;

    public CheckUpdEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
