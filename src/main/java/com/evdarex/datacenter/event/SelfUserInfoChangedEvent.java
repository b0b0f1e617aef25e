package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * The stored info of the self user changed.
 */
public class SelfUserInfoChangedEvent {
    private final TUser data;

    public SelfUserInfoChangedEvent(TUser data) {
        this.data = data;
    }

    public TUser getData() {
        return data;
    }
}
