package com.evdarex.datacenter.event;

/**
 * The server changed the banners; data is the time of the change in seconds.
 */
public class BannerChangedEvent {
    private final long data;

    public BannerChangedEvent(long data) {
        this.data = data;
    }

    public long getData() {
        return data;
    }
}
