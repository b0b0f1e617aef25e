/*
 * Shows the award amount and, on confirm, calls MoLiaoRepository.receiveRegisterAward while a
 * global loading indicator shows. On success it toasts the reward the server reports and
 * dismisses. On error it toasts the throwable and stays open, so confirm can be tapped again. The
 * request is tied to the host activity's ON_DESTROY and is disposed when the activity is
 * destroyed.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The register gift bag of a new user: shows the award and receives it. Closes after receiving or
 * from the close button.
 */
public class NewUserGiftBagDialog extends BaseDialog {
    /**
     * Used only for display; the toast after receiving uses the server's reward instead.
     */
    private final double mAwardNum;

    /**
     * @param giftBagId the server's id of the gift bag; the award is received for the current user
     */
    public NewUserGiftBagDialog(@NonNull Activity activity, int giftBagId, double awardNum) {
        super(activity);
        mAwardNum = awardNum;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_new_user_gift_bag;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        TextView numTV = findViewById(R.id.tv_num);
        // The amount goes through formatNum before it fills the localized template.
        numTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_dialog_new_user_gift_bag_num), formatNum(mAwardNum)));
        // Close dismisses without receiving anything.
        findViewById(R.id.iv_close).setOnClickListener((ThrottleClickListener) v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> receive());
    }

    private void receive() {
        // Shown before subscribing and hidden in doFinally, which runs on success, error and
        // disposal alike.
        CentralHub.getService(ILoading.class).showLoading();
        MoLiaoRepository.getInstance().receiveRegisterAward()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) mActivity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(info -> {
                    CentralHub.getService(IToast.class).toastInfo(I18nUtil.formatString(
                            getContext().getString(R.string.app_dialog_new_user_gift_bag_received), formatNum(info.getReward())));
                    // Dismissal happens only on success; the error path leaves the dialog open.
                    dismiss();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private static String formatNum(double num) {
        // Whole numbers drop the decimal part: 5.0 becomes "5", while 2.5 stays "2.5".
        return num == Math.floor(num) ? String.valueOf((long) num) : String.valueOf(num);
    }
}
