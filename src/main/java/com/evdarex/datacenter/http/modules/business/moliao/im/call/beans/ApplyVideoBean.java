package com.evdarex.datacenter.http.modules.business.moliao.im.call.beans;

/**
 * Reply model with one primitive callId, which stays 0 until it is set.
 */
public class ApplyVideoBean {
    private long callId;

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }
}
