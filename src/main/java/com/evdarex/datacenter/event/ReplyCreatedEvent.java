package com.evdarex.datacenter.event;

/**
 * A reply to a comment of a moment was added.
 */
public class ReplyCreatedEvent {
    private final long momentId;

    public ReplyCreatedEvent(long momentId) {
        this.momentId = momentId;
    }

    public long getMomentId() {
        return momentId;
    }
}
