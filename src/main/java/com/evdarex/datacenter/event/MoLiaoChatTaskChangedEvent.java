package com.evdarex.datacenter.event;

import com.evdarex.datacenter.manager.task.MoLiaoChatTaskInfo;

/**
 * The task shown in the private chat changed; null when there is none.
 */
public class MoLiaoChatTaskChangedEvent {
    private final MoLiaoChatTaskInfo data;

    public MoLiaoChatTaskChangedEvent(MoLiaoChatTaskInfo data) {
        this.data = data;
    }

    public MoLiaoChatTaskInfo getData() {
        return data;
    }
}
