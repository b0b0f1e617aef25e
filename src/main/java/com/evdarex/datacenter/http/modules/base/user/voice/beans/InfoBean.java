/*
 * Reply model for voice intros: an array of UserBean entries, each pairing a user id with the
 * intro url and its length.
 */
package com.evdarex.datacenter.http.modules.base.user.voice.beans;

public class InfoBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public void setUsers(UserBean[] users) {
        this.users = users;
    }

    /**
     * One entry of users. Every field except url is a primitive, so a missing id or duration reads
     * as 0.
     */
    public static class UserBean {
        private long userId;
        private String url;
        /**
         * Length in milliseconds (uploaded in seconds).
         */
        private long duration;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
