/*
 * Holds the invitation user info result: the code string and a boxed needBind flag, both null
 * until set, so needBind needs a null check.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans;

public class UserInfoBean {
    private String code;
    private Boolean needBind;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public Boolean getNeedBind() {
        return needBind;
    }

    public void setNeedBind(Boolean needBind) {
        this.needBind = needBind;
    }
}
