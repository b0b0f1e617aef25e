/*
 * Holds the user's experience in one long field, 0 if the reply omits it.
 */
package com.evdarex.datacenter.http.modules.base.user.level.beans;

public class LevelDetailBean {
    /**
     * Wealth experience of the user.
     */
    private long exp;

    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }
}
