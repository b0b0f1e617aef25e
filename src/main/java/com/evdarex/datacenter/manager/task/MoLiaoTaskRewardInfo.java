/*
 * Result of receiveTaskReward and receiveRegisterAward in MoLiaoTaskManager, copied from the
 * server response's reward type and amount.
 */
package com.evdarex.datacenter.manager.task;

/**
 * A received reward: its kind (MoLiaoTaskInfoBean.REWARD_TYPE_*) and amount.
 */
public class MoLiaoTaskRewardInfo {
    private int rewardType;
    /**
     * A double, so fractional amounts pass through as sent.
     */
    private double reward;

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public double getReward() {
        return reward;
    }

    public void setReward(double reward) {
        this.reward = reward;
    }
}
