/*
 * Dialog with a content text, an optional reason line and two buttons. setContent and setReason
 * store their values, and onViewCreated replays them by calling the same setters, so text set
 * before or after showing ends up in the views. Both buttons only call the listener and neither
 * dismisses on its own, so without a listener taps do nothing.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Tells the user the account is banned (until when, and why), with cancel and confirm (customer
 * service). The buttons only forward to the listener.
 */
public class LoginForbiddenDialog extends BaseDialog {
    private TextView contentTV;
    private TextView reasonTV;
    private String content;
    private String reason;
    private Listener mListener;

    public LoginForbiddenDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_login_forbidden;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        contentTV = findViewById(R.id.tv_content);
        reasonTV = findViewById(R.id.tv_reason);
        // Reusing the setters applies the stored values and the reason visibility rule now that
        // the views are bound.
        setContent(content);
        setReason(reason);
        findViewById(R.id.btn_cancel).setOnClickListener((ThrottleClickListener) v -> {
            // No dismiss here; the listener decides whether the dialog closes.
            if (mListener != null) mListener.onCancel(this);
        });
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onConfirm(this);
        });
    }

    public void setContent(String content) {
        this.content = content;
        // Before onViewCreated only the field is set.
        if (contentTV != null) contentTV.setText(content);
    }

    /**
     * A null or empty reason hides the reason line.
     */
    public void setReason(String reason) {
        this.reason = reason;
        if (reasonTV != null) {
            // The text is set even when the line is then hidden.
            reasonTV.setText(reason);
            reasonTV.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onCancel(LoginForbiddenDialog dialog);

        void onConfirm(LoginForbiddenDialog dialog);
    }
}
