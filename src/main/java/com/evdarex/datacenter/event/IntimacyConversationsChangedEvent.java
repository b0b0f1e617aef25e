/*
 * Holds the changed intimacy conversation list in a final field, so every receiver gets the very
 * list object the sender passed in.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import java.util.List;

/**
 * The intimacy conversation list changed.
 */
public class IntimacyConversationsChangedEvent {
    private final List<MoLiaoConversation> data;

    public IntimacyConversationsChangedEvent(List<MoLiaoConversation> data) {
        this.data = data;
    }

    public List<MoLiaoConversation> getData() {
        return data;
    }
}
