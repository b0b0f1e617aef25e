package com.evdarex.datacenter.event;

/**
 * The state of the current call changed.
 */
public class MoLiaoCallStateChangedEvent {
    private final int state;

    public MoLiaoCallStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
