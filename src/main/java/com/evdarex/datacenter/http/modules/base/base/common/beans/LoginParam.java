/*
 * Carries a phone number and an openId. Both start null, and the class checks neither.
 */
package com.evdarex.datacenter.http.modules.base.base.common.beans;

public class LoginParam {
    private String phone;
    private String openId;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
