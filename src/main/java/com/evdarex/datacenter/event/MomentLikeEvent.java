package com.evdarex.datacenter.event;

/**
 * A moment was liked or unliked by the self user.
 */
public class MomentLikeEvent {
    private final long momentId;
    private final boolean like;

    public MomentLikeEvent(long momentId, boolean like) {
        this.momentId = momentId;
        this.like = like;
    }

    public long getMomentId() {
        return momentId;
    }

    public boolean getLike() {
        return like;
    }
}
