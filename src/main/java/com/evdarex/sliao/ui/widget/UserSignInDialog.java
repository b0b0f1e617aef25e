/*
 * Shows a daily sign-in dialog that loads the signed-day count when its view is created and sends
 * the sign-in request when confirm is tapped. Both requests go through the repository, deliver on
 * the main thread and are disposed when the host activity reaches ON_DESTROY. A successful sign-in
 * dismisses the dialog and then passes control to the listener, which can open the next dialog.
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
 * Daily sign-in: shows how many days are signed and signs in for today. On success it closes and
 * hands over to the listener; closing without signing cancels it.
 */
public class UserSignInDialog extends BaseDialog {
    private UserSignInDialogListener mListener;
    private TextView countTV;

    public UserSignInDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_user_sign_in;
    }

    /**
     * The host activity must be a LifecycleOwner, because both requests cast mActivity to one for
     * auto-disposal. If the sign info fails, a toast shows the error and the count keeps the
     * layout's own text.
     */
    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        countTV = findViewById(R.id.tv_count);
        findViewById(R.id.iv_close).setOnClickListener((ThrottleClickListener) v -> cancel());
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> signIn());
        MoLiaoRepository.getInstance().getSignInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) mActivity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(info -> countTV.setText(I18nUtil.formatString(
                        getContext().getString(R.string.app_dialog_user_sign_in_count), info.getSignCount())),
                        CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * The loading indicator is shown before the request and hidden in doFinally, so it goes away
     * on success, failure or disposal alike. On failure the dialog stays open and the error is
     * toasted, so confirm can be tapped again.
     */
    private void signIn() {
        CentralHub.getService(ILoading.class).showLoading();
        MoLiaoRepository.getInstance().signIn()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) mActivity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(optional -> {
                    // Dismissed first, so the dialog is already closing when the listener is told.
                    dismiss();
                    if (mListener != null) {
                        // The sign-in answer carries no picture, so the success dialog shows its own.
                        mListener.onSignSuccess(null);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    public void setListener(UserSignInDialogListener listener) {
        mListener = listener;
    }

    public interface UserSignInDialogListener {
        /**
         * @param url picture of the reward, or null
         */
        void onSignSuccess(@Nullable String url);
    }
}
