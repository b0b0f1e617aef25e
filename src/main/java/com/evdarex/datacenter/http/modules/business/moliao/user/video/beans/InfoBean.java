/*
 * Holds a list of per-user video entries. Each entry has a user id, a video url and a duration,
 * with plain getters and setters.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.video.beans;

import java.util.List;

public class InfoBean {
    /**
     * Stays null until set; readers must handle null.
     */
    private List<UserBean> users;

    public List<UserBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserBean> users) {
        this.users = users;
    }

    /**
     * One video per entry; nothing here stops the same userId from appearing twice.
     */
    public static class UserBean {
        private long userId;
        private String url;
        /**
         * Its unit is not fixed by this class.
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
