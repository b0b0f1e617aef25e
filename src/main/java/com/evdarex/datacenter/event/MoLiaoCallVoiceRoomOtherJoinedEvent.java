package com.evdarex.datacenter.event;

/**
 * The other side joined the voice call room.
 */
public class MoLiaoCallVoiceRoomOtherJoinedEvent {
}
