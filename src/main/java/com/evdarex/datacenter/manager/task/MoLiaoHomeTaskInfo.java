package com.evdarex.datacenter.manager.task;

/**
 * The task shown in the home user list: its type (a TaskInfoBean type), name and reward.
 */
public class MoLiaoHomeTaskInfo {
    private int type;
    private String name;
    private double reward;
    private int rewardType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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
}
