/*
 * Event carrying the TUserIntimacyInfo list given to its constructor. The list is stored by
 * reference, not copied, so whoever posts it should not change it afterwards.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import java.util.List;

/**
 * Intimacy infos in the memory cache changed.
 */
public class UserIntimacyInfoMemoryCacheChangedEvent {
    private final List<TUserIntimacyInfo> data;

    public UserIntimacyInfoMemoryCacheChangedEvent(List<TUserIntimacyInfo> data) {
        this.data = data;
    }

    public List<TUserIntimacyInfo> getData() {
        return data;
    }
}
