/*
 * Holds one nullable Boolean flag, showMedal, through a plain getter and setter pair.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans;

public class ShowMedalInfoBean {
    private Boolean showMedal;

    public Boolean getShowMedal() {
        return showMedal;
    }

    public void setShowMedal(Boolean showMedal) {
        this.showMedal = showMedal;
    }
}
