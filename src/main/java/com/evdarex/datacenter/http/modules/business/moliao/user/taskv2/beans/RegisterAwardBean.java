/*
 * Holds the reward granted from the new-user gift bag: a type code and an amount.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans;

public class RegisterAwardBean {
    /**
     * Type code whose values are not defined here.
     */
    private int rewardType;
    /**
     * A double, so amounts may be fractional.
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
