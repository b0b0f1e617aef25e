/*
 * Holds the list of level configs and looks one up by level number. Each entry pairs a level with
 * an intimacy cost.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.level.beans;

import java.util.List;

public class ConfigsBean {
    /**
     * Stays null until set; getLevelConfig reads it without a null check.
     */
    private List<ExpBean> levels;

    public List<ExpBean> getLevels() {
        return levels;
    }

    public void setLevels(List<ExpBean> levels) {
        this.levels = levels;
    }

    /**
     * Returns null when no entry has this level.
     */
    public ExpBean getLevelConfig(int level) {
        // Scans in list order, so when two entries share a level the first one wins. A null list
        // throws NullPointerException here.
        for (ExpBean item : levels) {
            if (item.getLevel() == level) {
                return item;
            }
        }
        return null;
    }

    public static class ExpBean {
        /**
         * The key that getLevelConfig compares with ==.
         */
        private int level;
        /**
         * What guarding a user of this level costs.
         */
        private long intimacy;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public long getIntimacy() {
            return intimacy;
        }

        public void setIntimacy(long intimacy) {
            this.intimacy = intimacy;
        }
    }
}
