package com.evdarex.datacenter.event;

/**
 * The self user left a voice room.
 */
public class VoiceRoomLeavedEvent {
    private final long roomId;

    public VoiceRoomLeavedEvent(long roomId) {
        this.roomId = roomId;
    }

    public long getRoomId() {
        return roomId;
    }
}
