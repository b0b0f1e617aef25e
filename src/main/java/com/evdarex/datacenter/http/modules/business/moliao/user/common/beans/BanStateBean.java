/*
 * Holds ban states as an array that pairs each returned user id with a banned flag.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.common.beans;

public class BanStateBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public void setUsers(UserBean[] users) {
        this.users = users;
    }

    public static class UserBean {
        private long userId;
        private boolean banned;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        /**
         * Named getBanned rather than isBanned. A missing field reads as false, which is the same
         * as not banned.
         */
        public boolean getBanned() {
            return banned;
        }

        public void setBanned(boolean banned) {
            this.banned = banned;
        }
    }
}
