package com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans;

import java.util.List;

public class LevelConfigBean {
    /**
     * Ascending by intimacy.
     */
    private List<LevelBean> levels;

    public List<LevelBean> getLevels() {
        return levels;
    }

    public void setLevels(List<LevelBean> levels) {
        this.levels = levels;
    }

    /**
     * The highest level whose intimacy is reached, or null below the first level.
     */
    public LevelBean getLevelByIntimacy(double intimacy) {
        LevelBean result = null;
        for (LevelBean level : levels) {
            if (intimacy >= level.getIntimacy()) {
                result = level;
            }
        }
        return result;
    }

    /**
     * The first level not reached yet, or null at the top level.
     */
    public LevelBean getNextLevelByIntimacy(double intimacy) {
        for (LevelBean level : levels) {
            if (intimacy < level.getIntimacy()) {
                return level;
            }
        }
        return null;
    }

    public static class LevelBean {
        private int level;
        private double intimacy;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public double getIntimacy() {
            return intimacy;
        }

        public void setIntimacy(double intimacy) {
            this.intimacy = intimacy;
        }
    }
}
