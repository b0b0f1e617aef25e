/*
 * Holds the type answer as an array that pairs each returned user id with an int type code.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans;

public class TypeBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public void setUsers(UserBean[] users) {
        this.users = users;
    }

    public static class UserBean {
        private long userId;
        /**
         * This class defines no meaning for the codes, and a missing field reads as 0.
         */
        private int type;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
