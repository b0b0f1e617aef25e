package com.evdarex.datacenter.event;

/**
 * A business module asks to log the user out; code becomes the LogoutEvent code.
 */
public class ModuleForceLogoutEvent {
    private final int code;

    public ModuleForceLogoutEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
