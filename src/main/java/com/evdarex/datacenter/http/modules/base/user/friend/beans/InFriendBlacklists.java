/*
 * Holds a single boolean from the reply; it is false when the field is missing, the Java default.
 */
package com.evdarex.datacenter.http.modules.base.user.friend.beans;

public class InFriendBlacklists {
    private boolean inFriendBlacklist;

    public boolean getInFriendBlacklist() {
        return inFriendBlacklist;
    }

    public void setInFriendBlacklist(boolean inFriendBlacklist) {
        this.inFriendBlacklist = inFriendBlacklist;
    }
}
