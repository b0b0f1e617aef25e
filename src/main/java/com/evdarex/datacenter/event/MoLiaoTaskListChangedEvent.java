/*
 * Carries the whole changed task list as a single MoLiaoTaskInfoBean, not a list, stored in a
 * final field.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;

/**
 * The task list changed.
 */
public class MoLiaoTaskListChangedEvent {
    private final MoLiaoTaskInfoBean data;

    public MoLiaoTaskListChangedEvent(MoLiaoTaskInfoBean data) {
        this.data = data;
    }

    public MoLiaoTaskInfoBean getData() {
        return data;
    }
}
