package com.evdarex.datacenter.event;

/**
 * The self user sent a heartbeat (like) to a user.
 */
public class HeartbeatEvent {
    private final long userId;

    public HeartbeatEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
