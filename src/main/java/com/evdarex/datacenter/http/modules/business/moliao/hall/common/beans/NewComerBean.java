/*
 * Carries an array of users, each wrapping a TUser with a boxed distance, an online state and an
 * isFocus flag. It has the same shape as NearbyBean.UserBean without isNewcomer.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans;

import com.evdarex.datacenter.db.entity.TUser;

public class NewComerBean {
    public static class UserBean {
        private TUser user;
        private Double distance;
        private Boolean online;
        /**
         * Primitive, so it reads false until set, while distance and online may be null.
         */
        private boolean isFocus;
        public Boolean getOnline() {
            return online;
        }

        public void setOnline(Boolean online) {
            this.online = online;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public TUser getUser() {
            return user;
        }

        public void setDistance(Double distance) {
            this.distance = distance;
        }

        public Double getDistance() {
            return distance;
        }

        public void setIsFocus(boolean isFocus) {
            this.isFocus = isFocus;
        }

        public boolean getIsFocus() {
            return isFocus;
        }
    }

    /**
     * Null until setUsers is called. The array is stored and returned without a copy, so changes
     * to it are seen through the bean.
     */
    private UserBean[] users;

    public void setUsers(UserBean[] users) {
        this.users = users;
    }

    public UserBean[] getUsers() {
        return users;
    }
}
