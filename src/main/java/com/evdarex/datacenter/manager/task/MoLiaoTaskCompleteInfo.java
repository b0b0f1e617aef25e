package com.evdarex.datacenter.manager.task;

/**
 * Posted when the server tells that tasks were completed: their ids.
 */
public class MoLiaoTaskCompleteInfo {
    private long[] taskIds;

    public long[] getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(long[] taskIds) {
        this.taskIds = taskIds;
    }
}
