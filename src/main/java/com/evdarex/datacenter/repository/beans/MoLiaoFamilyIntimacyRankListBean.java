/*
 * Holds a ranked list of user pairs, each row with a rank, two users and a double intimacy value.
 * The list keeps the order it was set in, and rank is stored rather than derived from position.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

public class MoLiaoFamilyIntimacyRankListBean {
    private List<ItemBean> items;

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public static class ItemBean {
        private int rank;
        /**
         * user1 and user2 are separate fields; nothing here orders the pair or stops both holding
         * the same user.
         */
        private TUser user1;
        private TUser user2;
        /**
         * A double, so fractional values such as 12.5 are kept as set.
         */
        private double intimacy;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public TUser getUser1() {
            return user1;
        }

        public void setUser1(TUser user1) {
            this.user1 = user1;
        }

        public TUser getUser2() {
            return user2;
        }

        public void setUser2(TUser user2) {
            this.user2 = user2;
        }

        public double getIntimacy() {
            return intimacy;
        }

        public void setIntimacy(double intimacy) {
            this.intimacy = intimacy;
        }
    }
}
