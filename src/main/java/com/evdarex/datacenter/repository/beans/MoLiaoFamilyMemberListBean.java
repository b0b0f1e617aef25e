/*
 * Holds a list of members, each with a user, an int role, a long exp and a mute flag. Entries are
 * plain mutable holders; nothing here validates role values or orders the list.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

public class MoLiaoFamilyMemberListBean {
    private List<MemberBean> members;

    public List<MemberBean> getMembers() {
        return members;
    }

    public void setMembers(List<MemberBean> members) {
        this.members = members;
    }

    public static class MemberBean {
        private TUser user;
        /**
         * Stored as a bare int; this class defines no set of allowed roles.
         */
        private int role;
        private long exp;
        /**
         * Primitive, so an entry never set reads as not muted (false).
         */
        private boolean mute;

        public TUser getUser() {
            return user;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public long getExp() {
            return exp;
        }

        public void setExp(long exp) {
            this.exp = exp;
        }

        public boolean isMute() {
            return mute;
        }

        public void setMute(boolean mute) {
            this.mute = mute;
        }
    }
}
