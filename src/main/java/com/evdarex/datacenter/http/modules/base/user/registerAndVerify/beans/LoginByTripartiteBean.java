/*
 * Reply model pairing a token string with a register flag. The flag is a boxed Boolean, so it
 * stays null when the reply leaves it out.
 */
package com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans;

public class LoginByTripartiteBean {
    private String token;
    /**
     * True when this login created the account.
     */
    private Boolean register;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getRegister() {
        return register;
    }

    public void setRegister(Boolean register) {
        this.register = register;
    }
}
