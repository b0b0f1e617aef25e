package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_CALL_ROOM_ADMIN_CLOSE}: an admin closed the call room.
 */
public class MoLiaoCallRoomAdminCloseNotify extends BaseNotify<MoLiaoCallRoomAdminCloseNotify.Data> {
    public static class Data {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
