/*
 * Typed envelope for room presence: one notify type serves both entering and leaving, told apart
 * by the enter flag in Data, together with the room id and the user.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * {@link Constants#TYPE_ROOM_USER_ENTER_LEAVE}: a user entered or left a room.
 */
public class RoomUserEnterLeaveNotify extends BaseNotify<RoomUserEnterLeaveNotify.Data> {
    public static class Data {
        private long roomId;
        private TUser user;
        private boolean enter;

        public long getRoomId() {
            return roomId;
        }

        public TUser getUser() {
            return user;
        }

        /**
         * True for an enter and false for a leave; the getter is named getEnter rather than
         * isEnter.
         */
        public boolean getEnter() {
            return enter;
        }
    }
}
