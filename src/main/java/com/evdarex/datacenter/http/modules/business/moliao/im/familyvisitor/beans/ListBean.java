/*
 * Response of familyvisitor Api.list: a page of VisitorBean entries, each with a userId and a
 * shutUpTime.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.familyvisitor.beans;

import java.util.List;

public class ListBean {
    private List<VisitorBean> visitors;

    public List<VisitorBean> getVisitors() {
        return visitors;
    }

    public void setVisitors(List<VisitorBean> visitors) {
        this.visitors = visitors;
    }

    public static class VisitorBean {
        private long userId;
        /**
         * Shares its name with the field in MemberListBean.MemberBean; no unit is fixed here.
         */
        private long shutUpTime;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getShutUpTime() {
            return shutUpTime;
        }

        public void setShutUpTime(long shutUpTime) {
            this.shutUpTime = shutUpTime;
        }
    }
}
