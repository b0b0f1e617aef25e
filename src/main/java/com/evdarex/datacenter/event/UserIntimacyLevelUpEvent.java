package com.evdarex.datacenter.event;

import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;

/**
 * The intimacy with a user reached a new level.
 */
public class UserIntimacyLevelUpEvent {
    private final TUserIntimacyInfo data;

    public UserIntimacyLevelUpEvent(TUserIntimacyInfo data) {
        this.data = data;
    }

    public TUserIntimacyInfo getData() {
        return data;
    }
}
