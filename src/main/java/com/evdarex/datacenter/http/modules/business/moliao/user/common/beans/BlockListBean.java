/*
 * Holds the block list as an array of users, each with an id, a nickname and an avatar.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.common.beans;

public class BlockListBean {
    /**
     * Null until setUsers runs or a parser fills it. The setter stores the given array itself, so
     * later writes to that array show through getUsers.
     */
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public void setUsers(UserBean[] users) {
        this.users = users;
    }

    public static class UserBean {
        private long userId;
        private String nickname;
        private String avatar;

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
    }
}
