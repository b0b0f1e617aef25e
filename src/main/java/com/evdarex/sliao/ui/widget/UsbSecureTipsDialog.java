/*
 * Tip dialog built on BaseDialog that shows a content message, an optional reason, and cancel,
 * customer-service and confirm controls. Text set before the views exist is kept in fields and
 * applied in onViewCreated, while later calls update the views directly. Each control only
 * forwards to the Listener, so dismissing is left to it, and taps do nothing while no listener is
 * set.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

public class UsbSecureTipsDialog extends BaseDialog {

    private TextView contentTV;
    private TextView reasonTV;
    private TextView tv_kf;
    private Button cancelBTN;
    private Button confirmBTN;

    /**
     * Pending texts, applied in onViewCreated and kept in step with the views by the setters.
     */
    private String content;
    private String reason;

    private Listener mListener;

    public UsbSecureTipsDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        contentTV = findViewById(R.id.tv_content);
        reasonTV = findViewById(R.id.tv_reason);
        tv_kf = findViewById(R.id.tv_kf);
        cancelBTN = findViewById(R.id.btn_cancel);
        confirmBTN = findViewById(R.id.btn_confirm);
        contentTV.setText(content);
        reasonTV.setText(reason);
        // The reason row is hidden when the reason is null or empty and shown otherwise.
        reasonTV.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);
        cancelBTN.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onCancel(this);
        });
        // The tv_kf text reports onCustomerService.
        tv_kf.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onCustomerService(this);
        });
        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onConfirm(this);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_usb_seecure_tip;
    }

    public void setContent(String content) {
        this.content = content;
        if (contentTV != null) contentTV.setText(content);
    }

    /**
     * Uses the same visibility rule as onViewCreated, so setting "" after the dialog is shown
     * hides the reason again.
     */
    public void setReason(String reason) {
        this.reason = reason;
        if (reasonTV != null) {
            reasonTV.setText(reason);
            reasonTV.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);
        }
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    public interface Listener {
        void onCancel(UsbSecureTipsDialog dialog);

        void onCustomerService(UsbSecureTipsDialog dialog);

        void onConfirm(UsbSecureTipsDialog dialog);
    }
}
