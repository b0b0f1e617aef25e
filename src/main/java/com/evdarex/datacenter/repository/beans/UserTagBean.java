package com.evdarex.datacenter.repository.beans;

/**
 * A personality tag of a user (an item of TUserExtendInfo.tags).
 */
public class UserTagBean {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
