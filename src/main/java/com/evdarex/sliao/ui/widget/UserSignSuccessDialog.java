/*
 * Builds the reward dialog from a URL fixed at construction; the picture is loaded when the view
 * is created, and there is no setter, so the URL must be passed to the constructor. Only confirm
 * reaches the listener.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Sign-in success: shows the reward picture (a placeholder when there is none). Confirm closes it
 * and hands over to the listener; the close button cancels it.
 */
public class UserSignSuccessDialog extends BaseDialog {
    private final String mUrl;
    private UserSignSuccessDialogListener mListener;

    public UserSignSuccessDialog(@NonNull Activity activity, @Nullable String url) {
        super(activity);
        mUrl = url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_user_sign_success;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ImageView rewardIV = findViewById(R.id.iv_reward);
        // The mipmap is the fallback image; UserSignInDialog's listener receives a null URL, so
        // after a sign-in from that dialog this is the picture shown.
        ImageUtil.getInstance().loadImage(getContext(), mUrl, rewardIV, R.mipmap.app_dialog_user_sign_success_reward, null);
        findViewById(R.id.iv_close).setOnClickListener((ThrottleClickListener) v -> cancel());
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> {
            // Dismissed before the listener runs; the listener gets this dialog as its argument.
            dismiss();
            if (mListener != null) mListener.onConfirm(this);
        });
    }

    public void setListener(UserSignSuccessDialogListener listener) {
        mListener = listener;
    }

    public interface UserSignSuccessDialogListener {
        void onConfirm(UserSignSuccessDialog dialog);
    }
}
