package com.evdarex.datacenter.event;

/**
 * A reply to a comment of a moment was deleted.
 */
public class ReplyDeletedEvent {
    private final long momentId;

    public ReplyDeletedEvent(long momentId) {
        this.momentId = momentId;
    }

    public long getMomentId() {
        return momentId;
    }
}
