package com.evdarex.datacenter.manager.beans;

/**
 * Whether a user is online, as held in memory by the user repository.
 */
public class TUserOnlineInfo {
    private final long userId;
    private final boolean online;

    public TUserOnlineInfo(long userId, boolean online) {
        this.userId = userId;
        this.online = online;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isOnline() {
        return online;
    }
}
