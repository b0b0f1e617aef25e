/*
 * Carries the id of the newly registered account, fixed at construction and read through
 * getUserId.
 */
package com.evdarex.datacenter.event;

/**
 * A new account was registered.
 */
public class RegisterEvent {
    private final long userId;

    public RegisterEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
