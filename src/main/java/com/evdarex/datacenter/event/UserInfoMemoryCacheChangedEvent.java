/*
 * Event that holds the TUser list it was built with. The field is final but the list is kept by
 * reference, so changes to that list show through getData().
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

/**
 * Users' infos in the memory cache changed.
 */
public class UserInfoMemoryCacheChangedEvent {
    private final List<TUser> data;

    public UserInfoMemoryCacheChangedEvent(List<TUser> data) {
        this.data = data;
    }

    public List<TUser> getData() {
        return data;
    }
}
