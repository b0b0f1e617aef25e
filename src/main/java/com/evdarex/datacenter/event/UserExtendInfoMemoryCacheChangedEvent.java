/*
 * Carries the extended infos that changed in the memory cache as TUserExtendInfo entries, in a
 * list kept as passed and returned by the getter.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import java.util.List;

/**
 * Users' extended infos in the memory cache changed.
 */
public class UserExtendInfoMemoryCacheChangedEvent {
    private final List<TUserExtendInfo> data;

    public UserExtendInfoMemoryCacheChangedEvent(List<TUserExtendInfo> data) {
        this.data = data;
    }

    public List<TUserExtendInfo> getData() {
        return data;
    }
}
