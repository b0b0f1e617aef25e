/*
 * One profile task as MoLiaoTaskManager.getUserInfoTasks copies it from the once list, keeping any
 * state including STATE_RECEIVED; isUserInfoTaskComplete counts it as unfinished only while its
 * state is STATE_DOING.
 */
package com.evdarex.datacenter.manager.task;

/**
 * A profile task (sign, base info, more info, all filled in) with its state
 * (MoLiaoTaskInfoBean.STATE_*).
 */
public class MoLiaoUserInfoTaskInfoBean {
    private long id;
    private int type;
    /**
     * The server task title.
     */
    private String title;
    private double reward;
    /**
     * One of MoLiaoTaskInfoBean.REWARD_TYPE_*; 0, the RMB code, when the task had no reward.
     */
    private int rewardType;
    private int state;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
