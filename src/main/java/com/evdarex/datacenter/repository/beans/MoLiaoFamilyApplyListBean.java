/*
 * Carries a list of entries, each with its own long id, a user, a text, a long time and an int
 * state. The holder only stores what its setters receive, and items stays null until set.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

public class MoLiaoFamilyApplyListBean {
    private List<ItemBean> items;

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public static class ItemBean {
        private long id;
        private TUser user;
        private String content;
        private long time;
        /**
         * Plain int with no range check here; any value the filler sets, including negatives, is
         * returned as is.
         */
        private int state;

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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
