package com.evdarex.sliao.util;

import com.evdarex.sliao.R;

/**
 * The badge pictures of wealth, charm and family levels: one badge for every ten levels.
 */
public class NumToNumImageUtil {
    private static final int LEVELS_PER_BADGE = 10;
    private static final int[] WEALTH_ICONS = {
            R.drawable.app_start_level_wealth_1, R.drawable.app_start_level_wealth_2, R.drawable.app_start_level_wealth_3,
            R.drawable.app_start_level_wealth_4, R.drawable.app_start_level_wealth_5};
    private static final int[] CHARM_ICONS = {
            R.drawable.app_start_level_charm_1, R.drawable.app_start_level_charm_2, R.drawable.app_start_level_charm_3,
            R.drawable.app_start_level_charm_4, R.drawable.app_start_level_charm_5};
    private static final int[] FAMILY_ICONS = {
            R.drawable.app_start_family_level_1, R.drawable.app_start_family_level_2, R.drawable.app_start_family_level_3,
            R.drawable.app_start_family_level_4, R.drawable.app_start_family_level_5};

    private static NumToNumImageUtil sInstance;

    private NumToNumImageUtil() {
    }

    public static NumToNumImageUtil getInstance() {
        if (sInstance == null) {
            sInstance = new NumToNumImageUtil();
        }
        return sInstance;
    }

    public int getWealthLevelIcon(int level) {
        return WEALTH_ICONS[badgeIndex(level)];
    }

    /**
     * The charm badge a level shows, counted from 1: levels 0-9 are badge 1, 10-19 badge 2...
     */
    public int getCharmLevelIndex(int level) {
        return badgeIndex(level) + 1;
    }

    public int getCharmLevelIcon(int level) {
        return CHARM_ICONS[badgeIndex(level)];
    }

    /**
     * index: the family level minus 1; levels above the last badge show the last one.
     */
    public int getFamilyNumIcon(int index) {
        return FAMILY_ICONS[Math.max(0, Math.min(index, FAMILY_ICONS.length - 1))];
    }

    private static int badgeIndex(int level) {
        return Math.max(0, Math.min(level / LEVELS_PER_BADGE, WEALTH_ICONS.length - 1));
    }
}
