/*
 * Holds the intimacy answer: for each returned user, a double intimacy value and a set of group
 * names.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans;

import java.util.Set;

public class IntimacyBean {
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
         * This is a double, while ConfigsBean.ExpBean holds intimacy as a long, so comparing the
         * two widens the long to a double.
         */
        private double intimacy;
        /**
         * Conversation groups the user is in.
         */
        private Set<String> groupName;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public double getIntimacy() {
            return intimacy;
        }

        public void setIntimacy(double intimacy) {
            this.intimacy = intimacy;
        }

        /**
         * Because this is a Set, each group name appears at most once. Its iteration order depends
         * on the Set class that the parser or caller supplies.
         */
        public Set<String> getGroupName() {
            return groupName;
        }

        public void setGroupName(Set<String> groupName) {
            this.groupName = groupName;
        }
    }
}
