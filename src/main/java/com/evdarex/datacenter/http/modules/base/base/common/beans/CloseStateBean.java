/*
 * Holds the account close state; close is a boxed Boolean and stays null when unset.
 */
package com.evdarex.datacenter.http.modules.base.base.common.beans;

public class CloseStateBean {

    /**
     * true 禁用， false 未禁用
     */
    private Boolean close;

    public Boolean getClose() {
        return close;
    }

    public void setClose(Boolean close) {
        this.close = close;
    }
}
