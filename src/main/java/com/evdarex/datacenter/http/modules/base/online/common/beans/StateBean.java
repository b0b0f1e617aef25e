/*
 * Holds the reply to the online-state query: an array of entries, each pairing a user id with a
 * flag telling whether that user is online.
 */
package com.evdarex.datacenter.http.modules.base.online.common.beans;

public class StateBean {
    /**
     * Null until set; the setter stores the array reference and the getter returns it as is, with
     * no copy.
     */
    private OnlineBean[] onlines;

    public OnlineBean[] getOnlines() {
        return onlines;
    }

    public void setOnlines(OnlineBean[] onlines) {
        this.onlines = onlines;
    }

    public static class OnlineBean {
        private long userId;
        private boolean online;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public boolean getOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }
    }
}
