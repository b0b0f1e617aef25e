/*
 * Holds a ranked list of users, each with an intimacy block of payout, intimacy value, day count
 * and a level record from the intimacy level config. All values are stored as given. The level is
 * not looked up from intimacy here, so keeping the two consistent falls to the code that fills the
 * bean.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;
import java.util.List;

public class MoLiaoGuardListBean {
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
        private IntimacyBean intimacy;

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

        public IntimacyBean getIntimacy() {
            return intimacy;
        }

        public void setIntimacy(IntimacyBean intimacy) {
            this.intimacy = intimacy;
        }

        /**
         * Static and nested, so it is created without an ItemBean instance, as
         * MoLiaoGuardListBean.ItemBean.IntimacyBean.
         */
        public static class IntimacyBean {
            /**
             * A long, unlike the double intimacy, so payout holds whole units only.
             */
            private long payout;
            private double intimacy;
            /**
             * A plain int with no range check; 0 is both the default and a value that can be set.
             */
            private int days;
            private LevelConfigBean.LevelBean level;

            public long getPayout() {
                return payout;
            }

            public void setPayout(long payout) {
                this.payout = payout;
            }

            public double getIntimacy() {
                return intimacy;
            }

            public void setIntimacy(double intimacy) {
                this.intimacy = intimacy;
            }

            public int getDays() {
                return days;
            }

            public void setDays(int days) {
                this.days = days;
            }

            public LevelConfigBean.LevelBean getLevel() {
                return level;
            }

            public void setLevel(LevelConfigBean.LevelBean level) {
                this.level = level;
            }
        }
    }
}
