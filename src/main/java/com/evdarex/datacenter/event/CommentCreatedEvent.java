package com.evdarex.datacenter.event;

/**
 * A comment was added to a moment.
 */
public class CommentCreatedEvent {
    private final long momentId;

    public CommentCreatedEvent(long momentId) {
        this.momentId = momentId;
    }

    public long getMomentId() {
        return momentId;
    }
}
