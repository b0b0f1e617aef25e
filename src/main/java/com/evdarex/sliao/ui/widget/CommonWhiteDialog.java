/*
 * Two-button dialog whose setters keep title, content and button labels in fields and update the
 * views only once onViewCreated has bound them. onViewCreated then applies whatever was set
 * earlier, so the order of setting and showing does not matter. The content accepts styled text
 * with tappable spans. Each button forwards to the listener, or just dismisses when none is set.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * White dialog with an optional title, a content text (clickable spans work) and cancel/confirm
 * buttons. The buttons only forward to the listener, which decides whether to dismiss.
 */
public class CommonWhiteDialog extends BaseDialog {
    private TextView titleTV;
    private TextView contentTV;
    private TextView cancelTV;
    private TextView confirmTV;

    private CharSequence title;
    /**
     * CharSequence rather than String, so spans such as links set by the caller reach the TextView
     * intact.
     */
    private CharSequence content;
    private String cancel;
    private String confirm;
    private CommonWhiteDialogListener mListener;

    public CommonWhiteDialog(@NonNull Activity activity) {
        // No setCancelable call here, so it keeps whatever BaseDialog sets, unlike the tip dialog.
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_common_white;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        titleTV = findViewById(R.id.tv_title);
        contentTV = findViewById(R.id.tv_content);
        cancelTV = findViewById(R.id.btn_cancel);
        confirmTV = findViewById(R.id.btn_confirm);
        // Without LinkMovementMethod, ClickableSpans in the content would show but not react to
        // taps.
        contentTV.setMovementMethod(LinkMovementMethod.getInstance());
        updateTitle();
        contentTV.setText(content);
        // Null labels keep the layout's default texts for the buttons.
        if (cancel != null) cancelTV.setText(cancel);
        if (confirm != null) confirmTV.setText(confirm);
        cancelTV.setOnClickListener((ThrottleClickListener) v -> {
            // A listener takes over dismissal for both buttons; without one each button just
            // closes the dialog.
            if (mListener != null) mListener.onCancel(this);
            else dismiss();
        });
        confirmTV.setOnClickListener((ThrottleClickListener) v -> {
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
        // Resolves the resource and reuses setTitle(CharSequence) for storing and updating.
        setTitle(getContext().getString(titleId));
    }

    private void updateTitle() {
        if (titleTV != null) {
            titleTV.setText(title);
            // A null or empty title hides the title view instead of leaving a blank row.
            titleTV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setContent(CharSequence content) {
        this.content = content;
        // Before onViewCreated only the field is set; onViewCreated applies it later.
        if (contentTV != null) contentTV.setText(content);
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
        if (cancelTV != null) cancelTV.setText(cancel);
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
        if (confirmTV != null) confirmTV.setText(confirm);
    }

    public void setListener(CommonWhiteDialogListener listener) {
        mListener = listener;
    }

    public interface CommonWhiteDialogListener {
        void onCancel(@NonNull CommonWhiteDialog dialog);

        void onConfirm(@NonNull CommonWhiteDialog dialog);
    }
}
