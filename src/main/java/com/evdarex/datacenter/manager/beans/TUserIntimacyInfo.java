package com.evdarex.datacenter.manager.beans;

import java.util.Set;

/**
 * The intimacy between the self user and another user, as held in memory by
 * UserIntimacyInfoMemoryCacheManager.
 */
public class TUserIntimacyInfo {
    private long userId;
    private double intimacy;
    private Set<String> groupName;
    /**
     * When the entry was fetched, in milliseconds; entries expire after a while.
     */
    private long time;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public double getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(double intimacy) {
        this.intimacy = intimacy;
    }

    public Set<String> getGroupName() {
        return groupName;
    }

    public void setGroupName(Set<String> groupName) {
        this.groupName = groupName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
