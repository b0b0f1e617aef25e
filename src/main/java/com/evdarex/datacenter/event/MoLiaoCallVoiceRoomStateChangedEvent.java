package com.evdarex.datacenter.event;

/**
 * The state of the voice call room changed.
 */
public class MoLiaoCallVoiceRoomStateChangedEvent {
    private final int state;

    public MoLiaoCallVoiceRoomStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
