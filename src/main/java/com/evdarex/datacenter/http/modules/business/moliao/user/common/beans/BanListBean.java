/*
 * Holds a list of banned users, each with a nickname, an avatar and a reason text.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.common.beans;

public class BanListBean {
    /**
     * There is no setter, so users is filled only from outside the class's methods, for instance
     * by a parser that writes fields directly.
     */
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public static class UserBean {
        private String nickname;
        private String avatar;
        private String reason;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getReason() {
            return reason;
        }
    }
}
