/*
 * One row of the message-tab task list. MoLiaoTaskManager.getMessageTasks builds one for each
 * once-task whose reward is not yet taken, so on that path state is only STATE_DOING or
 * STATE_RECEIVABLE.
 */
package com.evdarex.datacenter.manager.task;

/**
 * A task shown on the message tab: state is one of MoLiaoTaskInfoBean.STATE_*.
 */
public class MoLiaoMessageTaskInfo {
    /**
     * The server task id, copied from the list item.
     */
    private long id;
    private int type;
    private String name;
    private double reward;
    private int rewardType;
    private int state;
    /**
     * Filled from the task's content text, not from a separate server field.
     */
    private String receiveRewardDesc;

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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getReceiveRewardDesc() {
        return receiveRewardDesc;
    }

    public void setReceiveRewardDesc(String receiveRewardDesc) {
        this.receiveRewardDesc = receiveRewardDesc;
    }
}
