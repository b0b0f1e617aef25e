package com.evdarex.datacenter.event;

/**
 * The state of the recommended video call changed; 1 means an order waits for an answer.
 */
public class MoLiaoRecommendVideoCallStateChangedEvent {
    private final int state;

    public MoLiaoRecommendVideoCallStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
