/*
 * Response of family Api.memberList: one page of MemberBean entries, each with a userId, role, exp
 * and shutUpTime.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

import java.util.List;

public class MemberListBean {
    private List<MemberBean> members;

    public List<MemberBean> getMembers() {
        return members;
    }

    public void setMembers(List<MemberBean> members) {
        this.members = members;
    }

    public static class MemberBean {
        private long userId;
        /**
         * A raw int, and no constants for its values are declared here.
         */
        private int role;
        private long exp;
        /**
         * A raw long with no unit fixed here; familyvisitor's VisitorBean carries a field of the
         * same name.
         */
        private long shutUpTime;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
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

        public long getShutUpTime() {
            return shutUpTime;
        }

        public void setShutUpTime(long shutUpTime) {
            this.shutUpTime = shutUpTime;
        }
    }
}
