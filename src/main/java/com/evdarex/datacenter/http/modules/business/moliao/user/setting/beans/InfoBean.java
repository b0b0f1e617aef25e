/*
 * Holds one user setting: whether opposite-sex recommendation is on.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans;

public class InfoBean {
    /**
     * Defaults to false until it is set.
     */
    private boolean oppositeSexRecommend;

    public boolean isOppositeSexRecommend() {
        return oppositeSexRecommend;
    }

    public void setOppositeSexRecommend(boolean oppositeSexRecommend) {
        this.oppositeSexRecommend = oppositeSexRecommend;
    }
}
