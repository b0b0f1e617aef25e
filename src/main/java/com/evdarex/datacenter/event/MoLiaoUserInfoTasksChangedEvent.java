/*
 * Carries the changed profile tasks, one MoLiaoUserInfoTaskInfoBean per entry; the list given to
 * the constructor is stored as is and returned by the getter.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.manager.task.MoLiaoUserInfoTaskInfoBean;
import java.util.List;

/**
 * The profile tasks changed.
 */
public class MoLiaoUserInfoTasksChangedEvent {
    private final List<MoLiaoUserInfoTaskInfoBean> data;

    public MoLiaoUserInfoTasksChangedEvent(List<MoLiaoUserInfoTaskInfoBean> data) {
        this.data = data;
    }

    public List<MoLiaoUserInfoTaskInfoBean> getData() {
        return data;
    }
}
