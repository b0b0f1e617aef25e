package com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans;

/**
 * The user's chat settings; match: open to matched (recommended) video calls.
 */
public class InfoBean {
    private boolean match;

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }
}
