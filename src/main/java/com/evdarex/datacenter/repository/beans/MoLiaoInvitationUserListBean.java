/*
 * Holds a list of entries, each with a long id, a user and a long time, all stored as set.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

public class MoLiaoInvitationUserListBean {
    private List<ItemBean> items;

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public static class ItemBean {
        /**
         * This id belongs to the entry, apart from any id inside user, and nothing here stops two
         * entries from holding the same user.
         */
        private long id;
        private TUser user;
        private long time;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
