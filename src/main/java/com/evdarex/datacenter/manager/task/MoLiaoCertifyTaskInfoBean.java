/*
 * Carries the certification task's reward amount, reward kind and done flag;
 * MoLiaoTaskManager.getCertifyTaskInfo fills it from the once-task list.
 */
package com.evdarex.datacenter.manager.task;

/**
 * The certification task: its reward and whether it is done.
 */
public class MoLiaoCertifyTaskInfoBean {
    private double reward;
    private int rewardType;
    /**
     * Set true by the manager when no certify task is listed, so a missing task reads as done.
     */
    private boolean completed;

    public double getReward() {
        return reward;
    }

    public void setReward(double reward) {
        this.reward = reward;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
