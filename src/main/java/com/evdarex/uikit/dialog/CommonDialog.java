/*
 * Each setter stores its value in a field and calls applyTexts, which copies every field into the
 * views once onViewCreated has found them. Until then the fields are the only copy, and the
 * applyTexts call at the end of onViewCreated shows whatever was set earlier. The click handlers
 * read mListener only when a click happens.
 */
package com.evdarex.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdarex.uikit.R;

/**
 * Title, message and one or two buttons. A click only reaches the listener; the listener decides
 * whether to dismiss. The texts may be set before or after the dialog is shown.
 */
public class CommonDialog extends BaseDialog {
    private String mTitle;
    private String mMessage;
    private String mPositive;
    private String mNegative;
    private boolean mIsSingle;
    private Listener mListener;

    private TextView mTitleTV;
    private TextView mMessageTV;
    private TextView mPositiveTV;
    private TextView mNegativeTV;
    private View mColumnLine;

    /**
     * The button texts start as the module's confirm and cancel strings, while the title and
     * message start null.
     */
    public CommonDialog(Activity activity) {
        super(activity);
        mPositive = activity.getString(R.string.uikit_common_confirm);
        mNegative = activity.getString(R.string.uikit_common_cancel);
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mTitleTV = findViewById(R.id.title);
        mMessageTV = findViewById(R.id.message);
        mPositiveTV = findViewById(R.id.positive);
        mNegativeTV = findViewById(R.id.negative);
        mColumnLine = findViewById(R.id.column_line);
        // A listener given after show still receives clicks, because the field is read at click
        // time; with no listener a click does nothing.
        mPositiveTV.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onPositiveClick(this);
            }
        });
        mNegativeTV.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onNegativeClick(this);
            }
        });
        // The back key and touches outside cannot close the dialog, so it only goes away through
        // dismiss, usually from the listener.
        setCancelable(false);
        applyTexts();
    }

    public CommonDialog setTitle(String title) {
        mTitle = title;
        applyTexts();
        return this;
    }

    public CommonDialog setMessage(String message) {
        mMessage = message;
        applyTexts();
        return this;
    }

    public CommonDialog setPositive(String positive) {
        mPositive = positive;
        applyTexts();
        return this;
    }

    public CommonDialog setNegative(String negative) {
        mNegative = negative;
        applyTexts();
        return this;
    }

    /**
     * A single dialog shows only the positive button.
     */
    public CommonDialog setSingle(boolean single) {
        mIsSingle = single;
        applyTexts();
        return this;
    }

    public CommonDialog setListener(Listener listener) {
        mListener = listener;
        return this;
    }

    private void applyTexts() {
        // Before onCreate there are no views yet; onViewCreated applies the texts then.
        if (mTitleTV == null) {
            return;
        }
        mTitleTV.setText(mTitle);
        // A null or empty title hides the title view, so setTitle("") leaves only the message and
        // the buttons.
        mTitleTV.setVisibility(mTitle == null || mTitle.isEmpty() ? View.GONE : View.VISIBLE);
        mMessageTV.setText(mMessage);
        mPositiveTV.setText(mPositive);
        mNegativeTV.setText(mNegative);
        // A single dialog also hides the line between the buttons, and setSingle(false) shows both
        // again.
        mNegativeTV.setVisibility(mIsSingle ? View.GONE : View.VISIBLE);
        mColumnLine.setVisibility(mIsSingle ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.uikit_dialog_common;
    }

    public interface Listener {
        void onPositiveClick(CommonDialog dialog);

        void onNegativeClick(CommonDialog dialog);
    }
}
