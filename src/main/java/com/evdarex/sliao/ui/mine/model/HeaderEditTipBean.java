package com.evdarex.sliao.ui.mine.model;

/**
 * What the avatar task reminder shows: the task title and its reward.
 */
public class HeaderEditTipBean {
    private String title;
    private String rewardDesc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRewardDesc() {
        return rewardDesc;
    }

    public void setRewardDesc(String rewardDesc) {
        this.rewardDesc = rewardDesc;
    }
}
