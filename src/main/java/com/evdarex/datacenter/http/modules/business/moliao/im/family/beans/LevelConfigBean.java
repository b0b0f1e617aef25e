/*
 * Holds the level table from family Api.levelConfig and maps an exp value to one entry through
 * getLevelByExp.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

import java.util.List;

public class LevelConfigBean {
    /**
     * Ascending by exp.
     */
    private List<LevelBean> levels;

    public List<LevelBean> getLevels() {
        return levels;
    }

    public void setLevels(List<LevelBean> levels) {
        this.levels = levels;
    }

    /**
     * The highest level whose exp is reached; the first level below it.
     */
    public LevelBean getLevelByExp(long exp) {
        // Starts from the first entry and scans every entry without breaking, keeping the last one
        // whose exp is reached. With thresholds 0, 100 and 500, an exp of 250 keeps 0, then 100,
        // skips 500 and returns the 100 entry. An empty list throws here and a null list throws
        // NullPointerException.
        LevelBean result = levels.get(0);
        for (LevelBean level : levels) {
            if (exp >= level.getExp()) {
                result = level;
            }
        }
        return result;
    }

    public static class LevelBean {
        private int level;
        private long exp;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public long getExp() {
            return exp;
        }

        public void setExp(long exp) {
            this.exp = exp;
        }
    }
}
