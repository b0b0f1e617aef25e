/*
 * Plain data holder for invitation entries: a list of UserBean items, each with an invite id, a
 * user id and a time. It has only getters and setters and no other logic.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans;

import java.util.List;

public class UsersBean {
    /**
     * Stays null until a setter or a parser fills it, so code that iterates it must handle null.
     */
    private List<UserBean> users;

    public List<UserBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserBean> users) {
        this.users = users;
    }

    public static class UserBean {
        /**
         * Invite id, the cursor of the next page.
         */
        private long id;
        private long userId;
        private long time;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
