package com.evdarex.datacenter.event;

/**
 * The other side joined the video call room.
 */
public class MoLiaoCallVideoRoomOtherJoinedEvent {
}
