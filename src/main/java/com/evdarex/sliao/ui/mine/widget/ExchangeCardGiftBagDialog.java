/*
 * Collects an exchange code, sends it to the bags API and reports the result through a listener
 * the caller sets. The listener's close callback fires on every dismiss, including the one made
 * after a successful exchange. Tapping the background hides the keyboard, and the explain icon
 * shows the explanation together with an overlay that hides it again. The customer service link
 * opens support.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.KeyboardUtils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.http.modules.base.user.bags.Api;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.CustomerServiceHelper;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Redeems a gift-bag exchange code. On success the dialog closes and the listener gets the bag's
 * type (0 new-user bag, 1 welfare bag) and name.
 */
public class ExchangeCardGiftBagDialog extends BaseDialog {
    private EditText inputChangeCodeET;
    /**
     * Shown and hidden together with the overlay below, by the explain icon and by the overlay
     * itself.
     */
    private View giftExplainTV;
    private View explainCloseVW;
    /**
     * May stay null; every callback checks it before use.
     */
    private ExchangeCardGiftBagDialogListener mListener;

    public ExchangeCardGiftBagDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_exchange_card_gift_bag;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        inputChangeCodeET = findViewById(R.id.et_input_change_code);
        giftExplainTV = findViewById(R.id.tv_gift_explain);
        explainCloseVW = findViewById(R.id.vw_explain_close);
        // A tap anywhere on the root outside the input closes the keyboard.
        findViewById(R.id.cl_root).setOnClickListener((ThrottleClickListener) v ->
                KeyboardUtils.hideSoftInput(inputChangeCodeET));
        findViewById(R.id.iv_close).setOnClickListener((ThrottleClickListener) v -> dismiss());
        findViewById(R.id.tv_link_custom).setOnClickListener((ThrottleClickListener) v ->
                CustomerServiceHelper.getInstance().toService(mActivity, null));
        findViewById(R.id.iv_explain_icon).setOnClickListener((ThrottleClickListener) v -> {
            explainCloseVW.setVisibility(View.VISIBLE);
            giftExplainTV.setVisibility(View.VISIBLE);
        });
        explainCloseVW.setOnClickListener((ThrottleClickListener) v -> {
            explainCloseVW.setVisibility(View.GONE);
            giftExplainTV.setVisibility(View.GONE);
        });
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> exchange());
        // Every way of closing tells the listener.
        setOnDismissListener(dialog -> {
            // The check is needed because dismiss can happen before setListener is ever called.
            if (mListener != null) {
                mListener.exchangeCardGiftBagDialogClose();
            }
        });
    }

    private void exchange() {
        // The keyboard is hidden on both the empty-code path and the request path.
        KeyboardUtils.hideSoftInput(inputChangeCodeET);
        String code = inputChangeCodeET.getText().toString().trim();
        // A code of only spaces trims to empty and is refused without a request.
        if (TextUtils.isEmpty(code)) {
            CentralHub.getService(IToast.class).toastInfo(R.string.app_exchange_input_code);
            return;
        }
        // The request is bound to the host activity's lifecycle, so mActivity must be a
        // LifecycleOwner or the cast throws. Without an explicit event, AutoDispose ends the
        // request at the lifecycle event matching the current one.
        Api.exchangeCard(code)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) mActivity)))
                .subscribe(bean -> {
                    // On success the dialog closes before the listener hears the type and name. On
                    // error it stays open with a toast so the code can be corrected.
                    dismiss();
                    if (mListener != null) {
                        mListener.exchangeCardGiftBagDialogSuccess(bean.getType(), bean.getName());
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    public void setListener(ExchangeCardGiftBagDialogListener listener) {
        mListener = listener;
    }

    /**
     * The close callback fires on every dismiss, and the success callback only after a code is
     * accepted.
     */
    public interface ExchangeCardGiftBagDialogListener {
        void exchangeCardGiftBagDialogSuccess(int type, String giftName);

        void exchangeCardGiftBagDialogClose();
    }
}
