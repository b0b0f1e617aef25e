/*
 * Carries the changed custom conversation list in a final field set once by the constructor; the
 * getter hands back the same list object.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import java.util.List;

/**
 * The custom conversation list changed.
 */
public class CustomConversationsChangedEvent {
    private final List<MoLiaoConversation> data;

    public CustomConversationsChangedEvent(List<MoLiaoConversation> data) {
        this.data = data;
    }

    public List<MoLiaoConversation> getData() {
        return data;
    }
}
