/*
 * Holds a page of users from the guard-others request. Each user has an id, a long payout, an int
 * day count and a double intimacy.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans;

import java.util.List;

public class GuardOthersBean {
    /**
     * Null until setUsers runs or a parser fills it. The setter keeps the list it is given rather
     * than a copy.
     */
    private List<UserBean> users;

    public List<UserBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserBean> users) {
        this.users = users;
    }

    /**
     * Has the same fields as GuardSelfBean.UserBean but is a separate class, so moving values
     * between the two means copying each field.
     */
    public static class UserBean {
        private long userId;
        private long payout;
        private int days;
        private double intimacy;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getPayout() {
            return payout;
        }

        public void setPayout(long payout) {
            this.payout = payout;
        }

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public double getIntimacy() {
            return intimacy;
        }

        public void setIntimacy(double intimacy) {
            this.intimacy = intimacy;
        }
    }
}
