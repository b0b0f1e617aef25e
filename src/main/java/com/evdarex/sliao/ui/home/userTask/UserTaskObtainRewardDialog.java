/*
 * Offers to claim the reward of one finished task. The constructor takes the display texts and the
 * task id. On view creation the picture, title and reward text are filled in, and the close and
 * confirm buttons are wired with click throttling. Confirming requests the reward for the task id
 * and passes the reward type and amount to the listener. The dialog leaves closing to that
 * listener, and an error is only toasted.
 */
package com.evdarex.sliao.ui.home.userTask;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A done task whose reward can be taken: shows the task name and reward text (the register task
 * has its own picture). Receive takes the reward from the server and hands it to the listener,
 * which closes the dialog; the close button cancels it.
 */
public class UserTaskObtainRewardDialog extends BaseDialog {
    /**
     * Chooses between the register task picture and the generic reward picture.
     */
    private final boolean mIsRegisterTask;
    private final String mName;
    private final String mRewardDesc;
    /**
     * Sent as-is to receiveTaskReward when the user confirms.
     */
    private final long mTaskId;
    /**
     * May stay null. A successful claim then reports to no one and the dialog stays open.
     */
    private Listener mListener;

    public UserTaskObtainRewardDialog(@NonNull Activity activity, boolean isRegisterTask, String name, String rewardDesc, long taskId) {
        super(activity);
        mIsRegisterTask = isRegisterTask;
        mName = name;
        mRewardDesc = rewardDesc;
        mTaskId = taskId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_user_task_obtain_reward;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ImageView rewardIV = findViewById(R.id.iv_reward);
        rewardIV.setImageResource(mIsRegisterTask ? R.mipmap.app_dialog_user_task_reward_register : R.mipmap.app_dialog_user_task_reward);
        TextView titleTV = findViewById(R.id.tv_title);
        titleTV.setText(mName);
        TextView contentTV = findViewById(R.id.tv_content);
        contentTV.setText(mRewardDesc);
        // ThrottleClickListener keeps a quick double tap from firing the action twice.
        findViewById(R.id.iv_close).setOnClickListener((ThrottleClickListener) v -> cancel());
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> receive());
    }

    /**
     * The loading overlay is hidden in doFinally whatever the outcome. The request is bound to the
     * host's ON_DESTROY, which needs the activity passed to the constructor to be a
     * LifecycleOwner, or the cast fails here.
     */
    private void receive() {
        CentralHub.getService(ILoading.class).showLoading();
        MoLiaoRepository.getInstance().receiveTaskReward(mTaskId)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) mActivity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(info -> {
                    // Passes the server's reward type and amount, which the listener can hand to
                    // UserTaskObtainRewardSuccessfulDialog.
                    if (mListener != null) mListener.onComplete(this, info.getRewardType(), info.getReward());
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        /**
         * rewardType is one of MoLiaoTaskInfoBean.REWARD_TYPE_*.
         */
        void onComplete(UserTaskObtainRewardDialog dialog, int rewardType, double reward);
    }
}
