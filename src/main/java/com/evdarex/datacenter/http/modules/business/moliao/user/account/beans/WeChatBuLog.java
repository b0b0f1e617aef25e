/*
 * Holds a list of WxBuyLog entries. Each entry records a user id, a creation time as text, an
 * income amount and a state code.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

import java.util.List;

public class WeChatBuLog {
    private List<WxBuyLog> logs;

    public List<WxBuyLog> getLogs() {
        return logs;
    }

    public void setLogs(List<WxBuyLog> logs) {
        this.logs = logs;
    }

    public static class WxBuyLog {
        private long userId;
        /**
         * Kept as the string the server sent; nothing in this class parses it into a time value.
         */
        private String createTime;
        private long income;
        /**
         * 1: credited, otherwise under review.
         */
        private int state;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public long getIncome() {
            return income;
        }

        public void setIncome(long income) {
            this.income = income;
        }

        /**
         * A missing state reads as 0, which is not 1, so such an entry counts as under review.
         */
        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
