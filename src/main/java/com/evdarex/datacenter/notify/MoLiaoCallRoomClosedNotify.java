package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_CALL_ROOM_CLOSED}: the call room was closed.
 */
public class MoLiaoCallRoomClosedNotify extends BaseNotify<MoLiaoCallRoomClosedNotify.Data> {
    public static class Data {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
