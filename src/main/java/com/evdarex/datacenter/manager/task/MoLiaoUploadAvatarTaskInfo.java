package com.evdarex.datacenter.manager.task;

/**
 * The avatar upload task while it is not done: what the tip shows.
 */
public class MoLiaoUploadAvatarTaskInfo {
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
