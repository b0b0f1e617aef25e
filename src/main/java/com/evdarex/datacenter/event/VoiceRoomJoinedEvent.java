package com.evdarex.datacenter.event;

/**
 * The self user joined a voice room.
 */
public class VoiceRoomJoinedEvent {
    private final long roomId;

    public VoiceRoomJoinedEvent(long roomId) {
        this.roomId = roomId;
    }

    public long getRoomId() {
        return roomId;
    }
}
