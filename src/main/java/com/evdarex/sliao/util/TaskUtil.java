/*
 * Works out from one task snapshot whether every daily or weekly task is received, and how much
 * reward is still unreceived for each reward type. A null task list counts as all received, with
 * zero reward.
 */
package com.evdarex.sliao.util;

import android.util.Pair;

import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;

import java.util.List;

/**
 * Sums over the user's daily and weekly tasks.
 */
public class TaskUtil {
    public static boolean isAllDailyTaskCompleted(MoLiaoTaskInfoBean data) {
        return isAllReceived(data.getDaily());
    }

    public static boolean isAllWeeklyTaskCompleted(MoLiaoTaskInfoBean data) {
        return isAllReceived(data.getWeekly());
    }

    /**
     * The rewards of the daily tasks not yet received: diamonds first, RMB second.
     */
    public static Pair<Double, Double> getDailyRewardRMBNum(MoLiaoTaskInfoBean data) {
        // The daily list is walked twice, once for each reward type.
        return new Pair<>(sumReward(data.getDaily(), MoLiaoTaskInfoBean.REWARD_TYPE_DIAMOND),
                sumReward(data.getDaily(), MoLiaoTaskInfoBean.REWARD_TYPE_RMB));
    }

    /**
     * The RMB rewards of the weekly tasks not yet received.
     */
    public static double getWeeklyRewardRMBNum(MoLiaoTaskInfoBean data) {
        return sumReward(data.getWeekly(), MoLiaoTaskInfoBean.REWARD_TYPE_RMB);
    }

    /**
     * True for a null or empty list; a single item in any state other than received makes it
     * false.
     */
    private static boolean isAllReceived(List<MoLiaoTaskInfoBean.ItemBean> items) {
        if (items != null) {
            for (MoLiaoTaskInfoBean.ItemBean item : items) {
                if (item.getState() != MoLiaoTaskInfoBean.STATE_RECEIVED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds the reward of each item that is not yet received and has the given type. Example:
     * unreceived RMB items of 1.5 and 2 plus a received one of 3 give 3.5 for RMB.
     */
    private static double sumReward(List<MoLiaoTaskInfoBean.ItemBean> items, int rewardType) {
        double sum = 0;
        if (items != null) {
            for (MoLiaoTaskInfoBean.ItemBean item : items) {
                if (item.getState() != MoLiaoTaskInfoBean.STATE_RECEIVED && item.getRewardType() == rewardType) {
                    sum += item.getReward();
                }
            }
        }
        return sum;
    }
}
