/*
 * Consent dialog that reads the locally stored server config at the moment a link is tapped, not
 * when the dialog opens. Each link tap routes to the web screen with the URL from that config and
 * a localized title. A missing config, data or URL makes the tap do nothing. Cancel and confirm
 * only notify the listener, which owns dismissal and whatever comes next.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * First-start consent to the user agreement and privacy policy. Not cancelable: the user agrees
 * or declines through the listener. The two links open the pages the server config names, once it
 * is known.
 */
public class PrivacyPolicyDialog extends BaseDialog {
    private PrivacyPolicyDialogListener mListener;

    public PrivacyPolicyDialog(@NonNull Activity activity) {
        super(activity);
        setCancelable(false);
        // Both back presses and outside taps are blocked, so only the two buttons can lead to
        // closing it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_privacy_policy;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        findViewById(R.id.tv_user_agreement).setOnClickListener((ThrottleClickListener) v -> {
            // Read per tap, so a config stored after the dialog opened is used.
            ServerConfigBean config = CommonRepository.getInstance().getServerConfigFromLocal();
            // Each level is checked because the config, its data or the URL may be absent; then
            // the tap is ignored.
            if (config != null && config.getData() != null && !TextUtils.isEmpty(config.getData().getUserAgreement())) {
                RouterImpl.getInstance().toWeb(mActivity, config.getData().getUserAgreement(),
                        getContext().getString(R.string.app_about_us_user_agreement));
            }
        });
        findViewById(R.id.tv_privacy_policy).setOnClickListener((ThrottleClickListener) v -> {
            // Same lookup and checks as the agreement link, with the privacy policy URL.
            ServerConfigBean config = CommonRepository.getInstance().getServerConfigFromLocal();
            if (config != null && config.getData() != null && !TextUtils.isEmpty(config.getData().getPrivacyPolicy())) {
                RouterImpl.getInstance().toWeb(mActivity, config.getData().getPrivacyPolicy(),
                        getContext().getString(R.string.app_about_us_privacy_policy));
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener((ThrottleClickListener) v -> {
            // Nothing is dismissed here; the listener decides what follows a decline.
            if (mListener != null) mListener.onPrivacyPolicyDialogCancel(this);
        });
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> {
            // Nothing is dismissed here either; the listener handles consent.
            if (mListener != null) mListener.onPrivacyPolicyDialogConfirm(this);
        });
    }

    public void setListener(PrivacyPolicyDialogListener listener) {
        mListener = listener;
    }

    public interface PrivacyPolicyDialogListener {
        void onPrivacyPolicyDialogCancel(PrivacyPolicyDialog dialog);

        void onPrivacyPolicyDialogConfirm(PrivacyPolicyDialog dialog);
    }
}
