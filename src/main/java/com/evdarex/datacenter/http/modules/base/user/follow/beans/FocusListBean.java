/*
 * Holds one page of users from the follow or fans list, each with id, nickname, avatar and sign,
 * filled by a parser through the setters.
 */
package com.evdarex.datacenter.http.modules.base.user.follow.beans;

/**
 * One page of the follow or fans list.
 */
public class FocusListBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public void setUsers(UserBean[] users) {
        this.users = users;
    }

    /**
     * Each String field is null and userId is 0 when the reply omits it.
     */
    public static class UserBean {
        private long userId;
        private String nickname;
        /**
         * avatar is kept as a String; nothing here loads or checks it.
         */
        private String avatar;
        private String sign;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
