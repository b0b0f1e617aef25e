package com.evdarex.datacenter.event;

/**
 * The state of the call matching changed.
 */
public class MoLiaoMatchStateChangedEvent {
    private final int state;

    public MoLiaoMatchStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
