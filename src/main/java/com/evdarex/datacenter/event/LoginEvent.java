package com.evdarex.datacenter.event;

/**
 * The user logged in; loginType tells how (see VerifyRepository.getLoginType).
 */
public class LoginEvent {
    private final int loginType;

    public LoginEvent(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}
