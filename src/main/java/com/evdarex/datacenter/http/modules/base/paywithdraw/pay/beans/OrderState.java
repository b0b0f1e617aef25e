/*
 * Holds the result of an order query in boxed fields, so each one is null when the reply leaves it
 * out, unlike a primitive default.
 */
package com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans;

public class OrderState {
    private Boolean success;
    /**
     * 1 paid; 2 and 4 cancelled.
     */
    private Integer state;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
