package com.evdarex.datacenter.event;

import com.evdarex.datacenter.manager.task.MoLiaoHomeTaskInfo;

/**
 * The task shown in the home list changed; null when there is none.
 */
public class MoLiaoHomeTaskChangedEvent {
    private final MoLiaoHomeTaskInfo data;

    public MoLiaoHomeTaskChangedEvent(MoLiaoHomeTaskInfo data) {
        this.data = data;
    }

    public MoLiaoHomeTaskInfo getData() {
        return data;
    }
}
