/*
 * Response of familyrank Api.intimacy: a list of entries, each pairing two user ids with a double
 * intimacy value.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans;

import java.util.List;

public class IntimacyBean {
    private List<UserBean> users;

    public List<UserBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserBean> users) {
        this.users = users;
    }

    /**
     * Each entry covers two users. The score is a double, unlike the long exp of the charm and
     * wealth entries.
     */
    public static class UserBean {
        private long userId1;
        private long userId2;
        private double intimacy;

        public long getUserId1() {
            return userId1;
        }

        public void setUserId1(long userId1) {
            this.userId1 = userId1;
        }

        public long getUserId2() {
            return userId2;
        }

        public void setUserId2(long userId2) {
            this.userId2 = userId2;
        }

        public double getIntimacy() {
            return intimacy;
        }

        public void setIntimacy(double intimacy) {
            this.intimacy = intimacy;
        }
    }
}
