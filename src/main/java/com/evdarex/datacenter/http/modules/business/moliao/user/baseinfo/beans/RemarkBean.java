package com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans;

public class RemarkBean {
    /**
     * The remark text; null when none is set.
     */
    private String context;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
