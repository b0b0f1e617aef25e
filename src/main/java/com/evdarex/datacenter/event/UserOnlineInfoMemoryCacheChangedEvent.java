/*
 * Event holding the TUserOnlineInfo list passed in. The reference is kept as given, so a null list
 * or later edits reach listeners unchanged.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.manager.beans.TUserOnlineInfo;
import java.util.List;

/**
 * Online infos in the memory cache changed.
 */
public class UserOnlineInfoMemoryCacheChangedEvent {
    private final List<TUserOnlineInfo> data;

    public UserOnlineInfoMemoryCacheChangedEvent(List<TUserOnlineInfo> data) {
        this.data = data;
    }

    public List<TUserOnlineInfo> getData() {
        return data;
    }
}
