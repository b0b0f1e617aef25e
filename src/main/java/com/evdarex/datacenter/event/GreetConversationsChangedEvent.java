/*
 * Carries the changed greeting conversation list; the list passed to the constructor is kept as
 * is, not copied, and returned by the getter.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import java.util.List;

/**
 * The greeting conversation list changed.
 */
public class GreetConversationsChangedEvent {
    private final List<MoLiaoConversation> data;

    public GreetConversationsChangedEvent(List<MoLiaoConversation> data) {
        this.data = data;
    }

    public List<MoLiaoConversation> getData() {
        return data;
    }
}
