package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * The user of a recommended video call answered; countdown is the time left to wait, in ms.
 */
public class MoLiaoRecommendCallOrderReceivedEvent {
    private final long callId;
    private final TUser user;
    private final long countdown;

    public MoLiaoRecommendCallOrderReceivedEvent(long callId, TUser user, long countdown) {
        this.callId = callId;
        this.user = user;
        this.countdown = countdown;
    }

    public long getCallId() {
        return callId;
    }

    public TUser getUser() {
        return user;
    }

    public long getCountdown() {
        return countdown;
    }
}
