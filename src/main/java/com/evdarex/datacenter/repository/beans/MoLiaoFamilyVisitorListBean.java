/*
 * Holds a list of entries, each a user with a mute flag. The list and its entries are plain
 * mutable holders.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

public class MoLiaoFamilyVisitorListBean {
    private List<VisitorBean> visitors;

    public List<VisitorBean> getVisitors() {
        return visitors;
    }

    public void setVisitors(List<VisitorBean> visitors) {
        this.visitors = visitors;
    }

    public static class VisitorBean {
        private TUser user;
        /**
         * Primitive, so it reads false unless set.
         */
        private boolean mute;

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public boolean isMute() {
            return mute;
        }

        public void setMute(boolean mute) {
            this.mute = mute;
        }
    }
}
