package com.evdarex.datacenter.event;

/**
 * The state of the call service (answering calls) changed.
 */
public class MoLiaoServerStateChangedEvent {
    private final int state;

    public MoLiaoServerStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
