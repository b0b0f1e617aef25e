/*
 * Holds a ranking: an array of entries, each pairing a TUser with a long num, in the order the
 * reply gives them.
 */
package com.evdarex.datacenter.http.modules.base.user.charmLevel.beans;

import com.evdarex.datacenter.db.entity.TUser;

public class RankListBean {
    private RankBean[] list;

    public RankBean[] getList() {
        return list;
    }

    public void setList(RankBean[] list) {
        this.list = list;
    }

    public static class RankBean {
        private TUser user;
        /**
         * long value for the entry, 0 when the reply omits it.
         */
        private long num;

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public long getNum() {
            return num;
        }

        public void setNum(long num) {
            this.num = num;
        }
    }
}
