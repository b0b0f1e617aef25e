package com.evdarex.datacenter.event;

/**
 * The count of new visitors changed.
 */
public class NewVisitorNumChangedEvent {
    private final int num;

    public NewVisitorNumChangedEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
