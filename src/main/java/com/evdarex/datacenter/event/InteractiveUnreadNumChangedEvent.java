package com.evdarex.datacenter.event;

/**
 * The unread count of interactions (likes, comments) changed.
 */
public class InteractiveUnreadNumChangedEvent {
    private final int num;

    public InteractiveUnreadNumChangedEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
