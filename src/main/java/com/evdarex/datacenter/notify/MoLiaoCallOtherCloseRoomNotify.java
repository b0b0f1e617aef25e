package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_CALL_OTHER_CLOSE_ROOM}: the other side closed the call room.
 */
public class MoLiaoCallOtherCloseRoomNotify extends BaseNotify<MoLiaoCallOtherCloseRoomNotify.Data> {
    public static class Data {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
