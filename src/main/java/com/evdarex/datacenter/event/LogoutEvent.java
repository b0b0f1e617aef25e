package com.evdarex.datacenter.event;

/**
 * The user logged out. code: 0 by the user, 1 token invalid, 2 by a module, 3 login failed;
 * data: e.g. the LoginForbiddenException.Data of a banned account, or null.
 */
public class LogoutEvent {
    private final int code;
    private final Object data;

    public LogoutEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
