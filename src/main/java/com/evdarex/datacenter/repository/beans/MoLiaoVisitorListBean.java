/*
 * Holds a list of visitor entries, each with a user, an extended info record, a last visit time
 * and a visit count. Values are stored as set; nothing here orders entries by time or updates the
 * count.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import java.util.List;

public class MoLiaoVisitorListBean {
    private List<ItemBean> items;

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public static class ItemBean {
        private TUser user;
        private TUserExtendInfo extendInfo;
        private long lastVisitTime;
        /**
         * An int starting at 0, so a count above 2147483647 would not fit.
         */
        private int visitCount;

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public TUserExtendInfo getExtendInfo() {
            return extendInfo;
        }

        public void setExtendInfo(TUserExtendInfo extendInfo) {
            this.extendInfo = extendInfo;
        }

        public long getLastVisitTime() {
            return lastVisitTime;
        }

        public void setLastVisitTime(long lastVisitTime) {
            this.lastVisitTime = lastVisitTime;
        }

        public int getVisitCount() {
            return visitCount;
        }

        public void setVisitCount(int visitCount) {
            this.visitCount = visitCount;
        }
    }
}
