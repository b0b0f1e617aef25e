package com.evdarex.datacenter.event;

/**
 * The unread count of all conversations changed.
 */
public class ConversationTotalUnreadNumChangedEvent {
    private final int num;

    public ConversationTotalUnreadNumChangedEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
