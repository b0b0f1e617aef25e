/*
 * Serializable holder for the bar config: its text in context and a show flag, both object fields
 * that stay null when unset.
 */
package com.evdarex.datacenter.http.modules.base.base.common.beans;

import java.io.Serializable;

public class TieBean implements Serializable {

    private String context;
    private Boolean show;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }
}
