/*
 * Holds a page of balance log entries. Each LogBean records one change with its transaction name,
 * description, time, signed amount and the balance left after it.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

import java.util.List;

public class LogsBean {
    /**
     * Null until setLogs runs or a parser fills it. The setter keeps the given list itself, so
     * later changes to that list show through getLogs.
     */
    private List<LogBean> logs;

    public List<LogBean> getLogs() {
        return logs;
    }

    public void setLogs(List<LogBean> logs) {
        this.logs = logs;
    }

    /**
     * Every field has a default of 0 or null, so a field missing from the answer reads as zero or
     * null rather than causing an error.
     */
    public static class LogBean {
        /**
         * Cursor of the next page.
         */
        private long id;
        private String transactionName;
        private String desc;
        /**
         * Item name of a bag log.
         */
        private String name;
        private long time;
        /**
         * Change of the balance, negative when spent.
         */
        private long num;
        /**
         * Balance after the change.
         */
        private long afterNum;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTransactionName() {
            return transactionName;
        }

        public void setTransactionName(String transactionName) {
            this.transactionName = transactionName;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        /**
         * Example: with a balance of 100, spending 30 gives num -30 and afterNum 70, so afterNum
         * minus num gives the balance before the change.
         */
        public long getNum() {
            return num;
        }

        public void setNum(long num) {
            this.num = num;
        }

        public long getAfterNum() {
            return afterNum;
        }

        public void setAfterNum(long afterNum) {
            this.afterNum = afterNum;
        }
    }
}
