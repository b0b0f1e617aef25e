/*
 * Reply model for the recommend list: an array of UserBean entries. Each entry wraps a TUser
 * entity together with distance, online state and two flags.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans;

import com.evdarex.datacenter.db.entity.TUser;

public class RecommendBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public void setUsers(UserBean[] users) {
        this.users = users;
    }

    /**
     * One entry of the users array. The user field uses the TUser type from the database entity
     * package.
     */
    public static class UserBean {
        private TUser user;
        /**
         * distance and online are boxed, so null means the reply carried no value. The two
         * primitive flags below instead default to false.
         */
        private Double distance;
        private Boolean online;
        private boolean isFocus;
        private boolean isNewcomer;

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public Double getDistance() {
            return distance;
        }

        public void setDistance(Double distance) {
            this.distance = distance;
        }

        public Boolean getOnline() {
            return online;
        }

        public void setOnline(Boolean online) {
            this.online = online;
        }

        public boolean getIsFocus() {
            return isFocus;
        }

        public void setFocus(boolean isFocus) {
            this.isFocus = isFocus;
        }

        public boolean getIsNewcomer() {
            return isNewcomer;
        }

        public void setNewcomer(boolean isNewcomer) {
            this.isNewcomer = isNewcomer;
        }
    }
}
