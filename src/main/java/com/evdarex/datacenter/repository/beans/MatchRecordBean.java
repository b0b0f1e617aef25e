/*
 * Wraps the list of the self user's matched call records as a plain mutable bean. The list is
 * stored by reference and stays null until set; the bean neither sorts nor checks it.
 */
package com.evdarex.datacenter.repository.beans;

import java.util.List;

/**
 * The own matched calls, newest first; amount: coins spent by the caller, diamonds earned by the
 * callee.
 */
public class MatchRecordBean {
    private List<RecordBean> records;

    public List<RecordBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordBean> records) {
        this.records = records;
    }

    /**
     * One matched call: the other user's id, nickname and portrait, the call type, its length in
     * minutes and the amount.
     */
    public static class RecordBean {
        private long userId;
        private String nickName;
        private String portrait;
        /**
         * 1 voice, 2 video.
         */
        private int type;
        /**
         * Minutes and amount are whole longs stored as given; the bean does no rate math, so
         * amount is never derived from minutes here and the two are not checked against each
         * other.
         */
        private long minutes;
        private long amount;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getMinutes() {
            return minutes;
        }

        public void setMinutes(long minutes) {
            this.minutes = minutes;
        }

        public long getAmount() {
            return amount;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }
    }
}
