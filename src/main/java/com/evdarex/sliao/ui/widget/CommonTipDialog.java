/*
 * Single-button tip dialog whose title, content, content gravity and button text can be set before
 * or after onViewCreated. Each setter stores the value and pushes it to the view only once the
 * view is bound, and onViewCreated replays the stored values. Confirm forwards to the listener if
 * one is set, otherwise it just dismisses.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Tip dialog with an optional title, a content text and a single confirm button that forwards to
 * the listener. Not cancelable unless the caller says so.
 */
public class CommonTipDialog extends BaseDialog {
    private TextView titleTV;
    private TextView contentTV;
    private TextView confirmTV;

    private CharSequence title;
    private String content;
    private String confirm;
    /**
     * Content is centered unless setContentGravity picks another Gravity value.
     */
    private int contentGravity = Gravity.CENTER;
    private CommonTipDialogListener mListener;

    public CommonTipDialog(@NonNull Activity activity) {
        super(activity);
        // Starts not cancelable, so the back key does not close it; a caller can still call
        // setCancelable(true).
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_common_tip;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        titleTV = findViewById(R.id.tv_title);
        contentTV = findViewById(R.id.tv_content);
        confirmTV = findViewById(R.id.btn_confirm);
        // updateTitle needs titleTV, so it runs only after the lookups above.
        updateTitle();
        contentTV.setText(content);
        contentTV.setGravity(contentGravity);
        // A null confirm keeps the layout's default button label.
        if (confirm != null) confirmTV.setText(confirm);
        confirmTV.setOnClickListener((ThrottleClickListener) v -> {
            // With a listener set, dismissing is its job, and the dialog stays open if it does not
            // dismiss.
            if (mListener != null) mListener.onConfirm(this);
            else dismiss();
        });
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        this.title = title;
        updateTitle();
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and goes through setTitle(CharSequence), so the same
        // store-and-update path is used.
        setTitle(getContext().getString(titleId));
    }

    private void updateTitle() {
        // Before onViewCreated the title is only stored; onViewCreated calls this again once
        // titleTV exists.
        if (titleTV != null) {
            titleTV.setText(title);
            // A null or empty title hides the title view instead of leaving a blank row.
            titleTV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setContent(String content) {
        this.content = content;
        if (contentTV != null) contentTV.setText(content);
    }

    public void setContentGravity(int gravity) {
        contentGravity = gravity;
        if (contentTV != null) contentTV.setGravity(gravity);
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
        if (confirmTV != null) confirmTV.setText(confirm);
    }

    public void setListener(CommonTipDialogListener listener) {
        mListener = listener;
    }

    public interface CommonTipDialogListener {
        void onConfirm(CommonTipDialog dialog);
    }
}
