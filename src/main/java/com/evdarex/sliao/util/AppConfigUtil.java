/*
 * Maps a reward type code to the localized name of its money, read from the application's string
 * resources.
 */
package com.evdarex.sliao.util;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;
import com.evdarex.sliao.R;

public class AppConfigUtil {
    /**
     * The name of a reward's money type (MoLiaoTaskInfoBean.REWARD_TYPE_*).
     */
    public static String MoneyTypeConvertString(int rewardType) {
        // Any value other than the RMB and diamond codes, unknown ones included, gets the coin
        // name.
        switch (rewardType) {
            case MoLiaoTaskInfoBean.REWARD_TYPE_RMB:
                return Utils.getApp().getString(R.string.app_start_money_rmb);
            case MoLiaoTaskInfoBean.REWARD_TYPE_DIAMOND:
                return Utils.getApp().getString(R.string.app_start_money_diamond);
            default:
                return Utils.getApp().getString(R.string.app_start_money_coin);
        }
    }
}
