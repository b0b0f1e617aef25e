/*
 * Holds one flag: whether the asked-about user has a WeChat id.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans;

public class HaveBean {
    /**
     * Defaults to false when absent.
     */
    private boolean have;

    public boolean isHave() {
        return have;
    }

    public void setHave(boolean have) {
        this.have = have;
    }
}
