/*
 * Holds the phone binding state returned by getBindPhoneState in two boxed Boolean flags, bind and
 * must, each null until set.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.common.beans;

public class BindPhoneState {
    private Boolean bind;
    private Boolean must;

    public Boolean getBind() {
        return bind;
    }

    public void setBind(Boolean bind) {
        this.bind = bind;
    }

    public Boolean getMust() {
        return must;
    }

    public void setMust(Boolean must) {
        this.must = must;
    }
}
