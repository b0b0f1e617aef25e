/*
 * Confirms a claimed reward. The reward type chooses the string: money keeps the decimal amount,
 * while diamonds and any other type show a whole number. The only button dismisses the dialog.
 */
package com.evdarex.sliao.ui.home.userTask;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Tells the reward just received, in the unit of its kind (money, diamonds or coins).
 */
public class UserTaskObtainRewardSuccessfulDialog extends BaseDialog {
    private final int mRewardType;
    private final double mReward;

    public UserTaskObtainRewardSuccessfulDialog(@NonNull Activity activity, int rewardType, double reward) {
        super(activity);
        mRewardType = rewardType;
        mReward = reward;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_user_task_obtain_reward_successful;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        TextView rewardTV = findViewById(R.id.tv_reward);
        // The money text gets the double unchanged. Diamond and the default case cast to long,
        // which drops the fraction, e.g. 12.7 shows as 12. The default also covers unknown reward
        // types.
        switch (mRewardType) {
            case MoLiaoTaskInfoBean.REWARD_TYPE_RMB:
                rewardTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_message_item_task_rmb), mReward));
                break;
            case MoLiaoTaskInfoBean.REWARD_TYPE_DIAMOND:
                rewardTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_message_item_task_diamond), (long) mReward));
                break;
            default:
                rewardTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_message_item_task_liao), (long) mReward));
        }
        // Only dismisses; the reward has already been claimed before this dialog opens.
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> dismiss());
    }
}
