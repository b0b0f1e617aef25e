/*
 * Shows whether the self user has the real-person and real-name certifications, read once from the
 * local self record when the views are built, and hands each tap to the Listener given by
 * setListener. A row that is done is marked done and disabled, so only rows still to do can be
 * tapped. The confirm button goes to the listener, or just closes the dialog when none is set.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.qingheapp.live.R;

/**
 * Tells that setting a WeChat needs both the real-person and the real-name certification; each
 * row shows whether it is done and, while not, leads to it.
 */
public class WechatCertifyDialog extends BaseDialog {
    /**
     * Set by setListener and may be null; without it the row taps do nothing and confirm
     * dismisses.
     */
    private Listener mListener;

    public WechatCertifyDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_dialog_wechat_certify;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        TextView realPersonTV = findViewById(R.id.tv_real_person);
        TextView realNameTV = findViewById(R.id.tv_real_name);
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // A missing local record counts as neither certification done, so both rows show to-do and
        // stay tappable.
        boolean realPerson = self != null && self.getIsRealPerson();
        boolean realName = self != null && self.getIsCertified();
        realPersonTV.setText(realPerson ? R.string.chat_wechat_certify_done : R.string.chat_wechat_certify_to_do);
        realNameTV.setText(realName ? R.string.chat_wechat_certify_done : R.string.chat_wechat_certify_to_do);
        // A disabled view does not fire its click listener, so a finished row cannot lead back to
        // its certification.
        realPersonTV.setEnabled(!realPerson);
        realNameTV.setEnabled(!realName);
        realPersonTV.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onRealPerson(this);
        });
        realNameTV.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onRealName(this);
        });
        // With a listener set, closing the dialog is left to onConfirm.
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onConfirm(this);
            else dismiss();
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onRealPerson(WechatCertifyDialog dialog);

        void onRealName(WechatCertifyDialog dialog);

        void onConfirm(WechatCertifyDialog dialog);
    }
}
