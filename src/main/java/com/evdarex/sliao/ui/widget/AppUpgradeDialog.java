/*
 * Upgrade prompt filled from an AndroidBean. Each setter stores its value in a field and also
 * updates the view if it is already bound, and onViewCreated applies the stored fields, so setters
 * work before and after the dialog is shown. The bean's must flag decides whether cancel may ever
 * appear. Both buttons only forward to the listener, which owns dismissal and the upgrade itself.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.centralhub.services.config.beans.AndroidBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Tells of a newer version: its name and notes, with cancel and confirm (upgrade). A forced
 * upgrade hides cancel and cannot be dismissed with back or outside taps.
 */
public class AppUpgradeDialog extends BaseDialog {
    private final AndroidBean mAndroidBean;
    private TextView cancelTV;
    private TextView confirmTV;
    private AppUpgradeDialogListener mListener;
    /**
     * Kept in a field so an enableConfirm call made before the views exist still takes effect in
     * onViewCreated.
     */
    private boolean mConfirmEnabled = true;
    private boolean mCancelVisible;
    private String mConfirm;

    public AppUpgradeDialog(@NonNull Activity activity, AndroidBean androidBean) {
        super(activity);
        mAndroidBean = androidBean;
        // must true (a forced upgrade) starts with cancel hidden; otherwise cancel starts visible.
        mCancelVisible = !androidBean.getMust();
        // setCancelable(false) keeps the back key from closing the dialog for every upgrade,
        // forced or not.
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_app_upgrade;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        TextView versionTV = findViewById(R.id.tv_version);
        TextView contentTV = findViewById(R.id.tv_content);
        cancelTV = findViewById(R.id.btn_cancel);
        confirmTV = findViewById(R.id.btn_confirm);
        versionTV.setText(mAndroidBean.getVersionName());
        contentTV.setText(mAndroidBean.getContent());
        cancelTV.setVisibility(mCancelVisible ? View.VISIBLE : View.GONE);
        confirmTV.setEnabled(mConfirmEnabled);
        // Only a text set through setConfirm replaces the layout's default confirm label.
        if (mConfirm != null) confirmTV.setText(mConfirm);
        cancelTV.setOnClickListener((ThrottleClickListener) v -> {
            // Without a listener a tap on cancel does nothing and the dialog stays open.
            if (mListener != null) mListener.onCancel(this);
        });
        confirmTV.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onConfirm(this);
        });
    }

    public void setListener(AppUpgradeDialogListener listener) {
        mListener = listener;
    }

    public void enableConfirm(boolean enable) {
        mConfirmEnabled = enable;
        // Before onViewCreated only the field changes; confirmTV is still null then.
        if (confirmTV != null) confirmTV.setEnabled(enable);
    }

    public void setConfirm(String confirm) {
        mConfirm = confirm;
        if (confirmTV != null) confirmTV.setText(confirm);
    }

    /**
     * A forced upgrade never shows cancel.
     */
    public void visibleCancel(boolean visible) {
        // Example: visibleCancel(true) with must true still yields false, so cancel stays GONE;
        // with must false the argument decides.
        mCancelVisible = visible && !mAndroidBean.getMust();
        if (cancelTV != null) cancelTV.setVisibility(mCancelVisible ? View.VISIBLE : View.GONE);
    }

    public interface AppUpgradeDialogListener {
        void onCancel(AppUpgradeDialog dialog);

        void onConfirm(AppUpgradeDialog dialog);
    }
}
