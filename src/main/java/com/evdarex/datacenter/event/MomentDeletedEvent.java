/*
 * Carries the id of the deleted moment, fixed once the event is built.
 */
package com.evdarex.datacenter.event;

/**
 * A moment was deleted.
 */
public class MomentDeletedEvent {
    private final long momentId;

    public MomentDeletedEvent(long momentId) {
        this.momentId = momentId;
    }

    public long getMomentId() {
        return momentId;
    }
}
