package com.evdarex.datacenter.event;

/**
 * The unread count of system notifies changed.
 */
public class SystemNotifyUnreadNumChangedEvent {
    private final int num;

    public SystemNotifyUnreadNumChangedEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
