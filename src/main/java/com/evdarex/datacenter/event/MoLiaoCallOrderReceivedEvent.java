package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A voice or video call from another user arrived. type: 1 voice, 2 video; endTime: when the
 * order expires (server time).
 */
public class MoLiaoCallOrderReceivedEvent {
    private final long callId;
    private final int type;
    private final TUser user;
    private final long endTime;

    public MoLiaoCallOrderReceivedEvent(long callId, int type, TUser user, long endTime) {
        this.callId = callId;
        this.type = type;
        this.user = user;
        this.endTime = endTime;
    }

    public long getCallId() {
        return callId;
    }

    public int getType() {
        return type;
    }

    public TUser getUser() {
        return user;
    }

    public long getEndTime() {
        return endTime;
    }
}
