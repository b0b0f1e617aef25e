/*
 * Carries an array of nearby users, each wrapping a TUser with a distance, an online state and the
 * isFocus and isNewcomer flags. It has only getters and setters, and they store and return
 * references as given.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans;

import com.evdarex.datacenter.db.entity.TUser;

public class NearbyBean {
    public static class UserBean {
        private TUser user;
        private Double distance;
        private Boolean online;
        /**
         * isFocus and isNewcomer are primitive and read false until set. distance and online are
         * boxed and may be null, so they need a null check before unboxing.
         */
        private boolean isFocus;
        private boolean isNewcomer;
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
        public void setIsNewcomer(boolean isNewcomer) {
            this.isNewcomer = isNewcomer;
        }

        public boolean getIsNewcomer() {
            return isNewcomer;
        }
    }

    /**
     * Null until setUsers is called, so code looping over getUsers has to check for null first.
     */
    private UserBean[] users;

    public void setUsers(UserBean[] users) {
        this.users = users;
    }

    public UserBean[] getUsers() {
        return users;
    }
}
