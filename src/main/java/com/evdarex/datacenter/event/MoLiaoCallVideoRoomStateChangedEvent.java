package com.evdarex.datacenter.event;

/**
 * The state of the video call room changed.
 */
public class MoLiaoCallVideoRoomStateChangedEvent {
    private final int state;

    public MoLiaoCallVideoRoomStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
