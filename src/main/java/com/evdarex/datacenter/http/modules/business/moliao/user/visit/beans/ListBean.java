/*
 * Holds one page of visitors. Each entry joins a TUser record with the time of the last visit and
 * a visit count.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans;

import com.evdarex.datacenter.db.entity.TUser;

public class ListBean {
    /**
     * Stays null until set; an empty page may be null or a zero-length array.
     */
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public void setUsers(UserBean[] users) {
        this.users = users;
    }

    public static class UserBean {
        /**
         * The user record type from the db entity package, embedded here as is.
         */
        private TUser user;
        /**
         * Its unit is not fixed by this class.
         */
        private long lastVisitTime;
        /**
         * Defaults to 0 when absent.
         */
        private int visitCount;

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public long getLastVisitTime() {
            return lastVisitTime;
        }

        public void setLastVisitTime(long lastVisitTime) {
            this.lastVisitTime = lastVisitTime;
        }

        public int getVisitCount() {
            return visitCount;
        }

        public void setVisitCount(int visitCount) {
            this.visitCount = visitCount;
        }
    }
}
