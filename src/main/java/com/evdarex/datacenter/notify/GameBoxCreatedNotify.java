package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * {@link Constants#TYPE_GAME_BOX_CREATED}: a user created a treasure box game.
 */
public class GameBoxCreatedNotify extends BaseNotify<GameBoxCreatedNotify.Data> {
    public static class Data {
        private long boxId;
        private TUser user;

        public long getBoxId() {
            return boxId;
        }

        public TUser getUser() {
            return user;
        }
    }
}
