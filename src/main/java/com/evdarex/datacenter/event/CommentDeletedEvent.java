package com.evdarex.datacenter.event;

/**
 * A comment was deleted from a moment.
 */
public class CommentDeletedEvent {
    private final long momentId;

    public CommentDeletedEvent(long momentId) {
        this.momentId = momentId;
    }

    public long getMomentId() {
        return momentId;
    }
}
