/*
 * Holds the reply to a follow check: one entry per queried user, each pairing a userId with a flag
 * for whether that user is followed.
 */
package com.evdarex.datacenter.http.modules.base.user.follow.beans;

public class IsFocusBean {
    private FocusBean[] focuses;

    public FocusBean[] getFocuses() {
        return focuses;
    }

    public void setFocuses(FocusBean[] focuses) {
        this.focuses = focuses;
    }

    /**
     * A different class from the top-level FocusBean in this package; this nested one carries the
     * per-user flag.
     */
    public static class FocusBean {
        private long userId;
        private boolean isFocus;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public boolean getIsFocus() {
            return isFocus;
        }

        public void setFocus(boolean isFocus) {
            this.isFocus = isFocus;
        }
    }
}
