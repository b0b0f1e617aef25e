package com.evdarex.datacenter.event;

/**
 * The first frame of the other side's video was decoded.
 */
public class MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent {
}
