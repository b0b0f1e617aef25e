package com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans;

public class HeartbeatBean {
    /**
     * Gift sent along with the heartbeat, 0 for none.
     */
    private long giftId;

    public long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }
}
