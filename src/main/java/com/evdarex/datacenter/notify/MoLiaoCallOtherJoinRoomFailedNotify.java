package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_CALL_OTHER_JOIN_ROOM_FAILED}: the other side failed to join the call room.
 */
public class MoLiaoCallOtherJoinRoomFailedNotify extends BaseNotify<MoLiaoCallOtherJoinRoomFailedNotify.Data> {
    public static class Data {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
