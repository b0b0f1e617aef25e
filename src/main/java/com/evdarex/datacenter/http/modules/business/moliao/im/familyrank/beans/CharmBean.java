/*
 * Response of familyrank Api.charm: a list of UserBean entries, each a userId with a long exp.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans;

import java.util.List;

public class CharmBean {
    private List<UserBean> users;

    public List<UserBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserBean> users) {
        this.users = users;
    }

    /**
     * Same fields as WealthBean.UserBean but a distinct type, so lists of the two cannot be mixed.
     */
    public static class UserBean {
        private long userId;
        private long exp;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getExp() {
            return exp;
        }

        public void setExp(long exp) {
            this.exp = exp;
        }
    }
}
