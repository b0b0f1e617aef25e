package com.evdarex.datacenter.event;

/**
 * A paid request failed for lack of coins; userId: the user it was for, or null.
 */
public class NotEnoughMoneyEvent {
    private final Long userId;

    public NotEnoughMoneyEvent(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }
}
