/*
 * Holds the task list after MoLiaoTaskManager.setTaskList sorts the server's tasks into once,
 * daily and weekly lists; tasks of any other period are dropped. Each ItemBean keeps the server's
 * target and progress, a state derived from them, and the reward kind and amount. The manager
 * reads only the once list for the home, chat, message and profile tasks.
 */
package com.evdarex.datacenter.manager.task;

import java.util.List;

/**
 * The user's tasks by period (once, daily, weekly), each with its progress and reward.
 */
public class MoLiaoTaskInfoBean {
    /**
     * Derived in setTaskList: RECEIVED when the server marks the reward taken, else RECEIVABLE
     * when progress reaches the target, else DOING.
     */
    public static final int STATE_DOING = 0;
    public static final int STATE_RECEIVABLE = 1;
    public static final int STATE_RECEIVED = 2;

    /**
     * Matched against the reward's id cast to int in setTaskList; an item without a reward keeps
     * 0, which reads as REWARD_TYPE_RMB.
     */
    public static final int REWARD_TYPE_RMB = 0;
    public static final int REWARD_TYPE_DIAMOND = 1;
    public static final int REWARD_TYPE_COIN = 2;

    /**
     * Null on a new instance; the empty placeholder from getTaskList sets only once, so daily and
     * weekly stay null there.
     */
    private List<ItemBean> once;
    private List<ItemBean> daily;
    private List<ItemBean> weekly;

    public List<ItemBean> getOnce() {
        return once;
    }

    public void setOnce(List<ItemBean> once) {
        this.once = once;
    }

    public List<ItemBean> getDaily() {
        return daily;
    }

    public void setDaily(List<ItemBean> daily) {
        this.daily = daily;
    }

    public List<ItemBean> getWeekly() {
        return weekly;
    }

    public void setWeekly(List<ItemBean> weekly) {
        this.weekly = weekly;
    }

    public static class ItemBean {
        private long id;
        private int type;
        private String title;
        private String content;
        /**
         * Example: target 3 with completeValue 3 gives STATE_RECEIVABLE unless the reward was
         * already taken, while completeValue 2 gives STATE_DOING.
         */
        private double target;
        private double completeValue;
        /**
         * STATE_DOING, STATE_RECEIVABLE or STATE_RECEIVED.
         */
        private int state;
        /**
         * Stays 0 when the server task has no reward.
         */
        private double reward;
        private int rewardType;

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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public double getTarget() {
            return target;
        }

        public void setTarget(double target) {
            this.target = target;
        }

        public double getCompleteValue() {
            return completeValue;
        }

        public void setCompleteValue(double completeValue) {
            this.completeValue = completeValue;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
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
}
