/*
 * Holds a list of entries pairing a user record with an extended info record. Either part can be
 * null, and nothing here checks that both belong to the same user.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import java.util.List;

public class MoLiaoFateUsersBean {
    private List<ItemBean> items;

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public static class ItemBean {
        private TUser user;
        /**
         * Named userExtend here, while the visitor list names the same type extendInfo.
         */
        private TUserExtendInfo userExtend;

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public TUserExtendInfo getUserExtend() {
            return userExtend;
        }

        public void setUserExtend(TUserExtendInfo userExtend) {
            this.userExtend = userExtend;
        }
    }
}
