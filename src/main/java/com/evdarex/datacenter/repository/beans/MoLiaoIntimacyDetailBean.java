/*
 * Carries an intimacy value, the current and next level records, the full level list, a lack value
 * and a call threshold. Every field is set separately. lack is not computed from intimacy and
 * nextLevel here, so they agree only if the filler keeps them in step.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;
import java.util.List;

/**
 * The intimacy with a user, its level, what the next level lacks and the call threshold.
 */
public class MoLiaoIntimacyDetailBean {
    private double intimacy;
    private LevelConfigBean.LevelBean level;
    /**
     * An object field, so it reads null until set; callers must check it before use.
     */
    private LevelConfigBean.LevelBean nextLevel;
    private double lack;
    private double callThreshold;
    /**
     * The list reference is kept as given, so changes made to that list after setLevels show
     * through getLevels.
     */
    private List<LevelConfigBean.LevelBean> levels;

    public double getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(double intimacy) {
        this.intimacy = intimacy;
    }

    public LevelConfigBean.LevelBean getLevel() {
        return level;
    }

    public void setLevel(LevelConfigBean.LevelBean level) {
        this.level = level;
    }

    public LevelConfigBean.LevelBean getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(LevelConfigBean.LevelBean nextLevel) {
        this.nextLevel = nextLevel;
    }

    public double getLack() {
        return lack;
    }

    public void setLack(double lack) {
        this.lack = lack;
    }

    public double getCallThreshold() {
        return callThreshold;
    }

    public void setCallThreshold(double callThreshold) {
        this.callThreshold = callThreshold;
    }

    public List<LevelConfigBean.LevelBean> getLevels() {
        return levels;
    }

    public void setLevels(List<LevelConfigBean.LevelBean> levels) {
        this.levels = levels;
    }
}
