/*
 * Carries the tasks now shown in the message list, one MoLiaoMessageTaskInfo per entry; the list
 * is held as passed and returned by the getter.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.manager.task.MoLiaoMessageTaskInfo;
import java.util.List;

/**
 * The tasks shown in the message list changed.
 */
public class MoLiaoMessageTasksChangedEvent {
    private final List<MoLiaoMessageTaskInfo> data;

    public MoLiaoMessageTasksChangedEvent(List<MoLiaoMessageTaskInfo> data) {
        this.data = data;
    }

    public List<MoLiaoMessageTaskInfo> getData() {
        return data;
    }
}
