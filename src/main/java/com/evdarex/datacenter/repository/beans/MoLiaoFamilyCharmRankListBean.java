/*
 * Holds a ranked list of rows, each with a rank number, a user and an exp total. Rows keep the
 * order the list was given in; nothing here sorts them or checks that rank matches position.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

public class MoLiaoFamilyCharmRankListBean {
    private List<ItemBean> items;

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public static class ItemBean {
        private int rank;
        private TUser user;
        /**
         * A long, so totals past the int range still fit.
         */
        private long exp;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public long getExp() {
            return exp;
        }

        public void setExp(long exp) {
            this.exp = exp;
        }
    }
}
