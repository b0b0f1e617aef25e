/*
 * Reply model holding one token string, read and written through its get and set pair.
 */
package com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans;

public class LoginByAccountBean {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
