/*
 * Immutable event carrying the updated conversation list; the constructor stores the given list
 * reference and the getter returns that same reference.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import java.util.List;

/**
 * The conversation list changed.
 */
public class ConversationsChangedEvent {
    private final List<MoLiaoConversation> data;

    public ConversationsChangedEvent(List<MoLiaoConversation> data) {
        this.data = data;
    }

    public List<MoLiaoConversation> getData() {
        return data;
    }
}
