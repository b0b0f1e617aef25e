/*
 * Fills the title and reward from the bean passed at construction. Both buttons dismiss the
 * dialog, and only confirm then calls the listener, if one is set.
 */
package com.evdarex.sliao.ui.mine.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.mine.model.HeaderEditTipBean;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Reminds the user of the avatar upload task and its reward. Confirm closes it and hands over to
 * the listener (which opens profile editing); the close button only closes it.
 */
public class HeaderEditTipDialog extends BaseDialog {
    /**
     * Must be non-null, since its getters are read when the view is created.
     */
    private final HeaderEditTipBean mTipBean;
    private HeaderEditTipDialogListener mListener;

    public HeaderEditTipDialog(@NonNull Activity activity, HeaderEditTipBean tipBean) {
        super(activity);
        mTipBean = tipBean;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_header_edit_tip;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(mTipBean.getTitle());
        ((TextView) findViewById(R.id.tv_reward)).setText(mTipBean.getRewardDesc());
        findViewById(R.id.iv_close).setOnClickListener((ThrottleClickListener) v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> {
            // Dismissing first means the listener runs with the dialog already closing.
            dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }
        });
    }

    /**
     * The listener is read at click time, so it can be set at any point before confirm is tapped;
     * if none is set, confirm only closes the dialog.
     */
    public void setListener(HeaderEditTipDialogListener listener) {
        mListener = listener;
    }

    public interface HeaderEditTipDialogListener {
        void onConfirm();
    }
}
