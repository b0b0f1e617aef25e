/*
 * Shows a confirmation dialog with a title, a content text that may hold clickable links, cancel
 * and confirm buttons, and a tappable agree checkbox image. Each text setter stores its value and
 * also pushes it to the view when the view already exists, so the setters work both before and
 * after onViewCreated binds the views. Toggling the checkbox saves the choice in shared
 * preferences: checked stores the epoch millis of the next local midnight, unchecked stores 0.
 * Button taps are only forwarded to the listener, and the dialog itself does not dismiss on them.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CommonTieDialog extends BaseDialog {

    /**
     * Used both as the shared preferences file name and as the key of the long value inside that
     * file.
     */
    public static final String NOT_TIPS_KEY = "giftTodayNotTips";

    /**
     * Starts false and changes only through setAgree, which also swaps the image and rewrites the
     * stored value.
     */
    private boolean isAgree = false;
    private TextView titleTV;
    private TextView contentTV;
    private Button cancelBTN;
    private Button confirmBTN;
    private View bottomLineVM;
    private ImageView isAgreeIV;
    private String title;
    private CharSequence content;
    private String cancel;
    private String confirm;
    private boolean disableCancel;
    private CommonGiftSendDialogListener mListener;

    public CommonTieDialog(Activity activity) {
        super(activity);
        title = activity.getString(R.string.app_common_tie_dialog_title);
        cancel = activity.getString(R.string.app_common_cancel);
        confirm = activity.getString(R.string.app_common_confirm);
    }


    /**
     * Returns early when the state is unchanged, so the image load and the preferences write
     * happen only on an actual change.
     */
    private void setAgree(boolean isAgree) {
        if (this.isAgree == isAgree) {
            return;
        }
        this.isAgree = isAgree;
        ImageUtil.getInstance().loadImageLocal(getContext(), isAgree ? R.mipmap.app_login_is_agree_ok_start : R.mipmap.app_login_is_agree_no_start, isAgreeIV, null);

        //记住用户选择
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(NOT_TIPS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // When checked, the next local midnight is stored; when unchecked, 0 is stored.
        if (isAgree){
            //获取明天的零点
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Example: at 15:30 today the fields set above give 00:00:00.000 today, and adding one
            // day gives 00:00 tomorrow; add also rolls over month and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            editor.putLong(NOT_TIPS_KEY, calendar.getTime().getTime());
        }else {
            editor.putLong(NOT_TIPS_KEY,0L);
        }
        // apply writes to disk asynchronously, so the value may reach storage after this method
        // returns.
        editor.apply();

    }

    public boolean isAgree() {
        return isAgree;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        titleTV = findViewById(R.id.tv_title);
        contentTV = findViewById(R.id.tv_content);
        cancelBTN = findViewById(R.id.btn_cancel);
        confirmBTN = findViewById(R.id.btn_confirm);
        bottomLineVM = findViewById(R.id.vw_bottom_line);
        isAgreeIV = findViewById(R.id.iv_is_agree);
        // Each tap flips the current state through setAgree.
        isAgreeIV.setOnClickListener((ThrottleClickListener) v -> setAgree(!isAgree));
        setAgree(false);

        cancelBTN.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) {
                mListener.onCancel(CommonTieDialog.this);
            }
        });
        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) {
                mListener.onConfirm(CommonTieDialog.this);
            }
        });

        // Values given to the setters before the views existed are applied here;
        // LinkMovementMethod lets link spans in the content react to taps.
        titleTV.setText(title);
        contentTV.setText(content);
        contentTV.setMovementMethod(LinkMovementMethod.getInstance());
        cancelBTN.setText(cancel);
        confirmBTN.setText(confirm);
        // The cancel button and its divider line are hidden or shown together, matching
        // disableCancel and enableCancel.
        if (disableCancel) {
            cancelBTN.setVisibility(View.GONE);
            bottomLineVM.setVisibility(View.GONE);
        } else {
            cancelBTN.setVisibility(View.VISIBLE);
            bottomLineVM.setVisibility(View.VISIBLE);
        }
    }


    public void setTitle(String title) {
        this.title = title;
        if (titleTV != null) {
            titleTV.setText(title);
        }
    }

    public void setContent(CharSequence content) {
        this.content = content;
        if (contentTV != null) {
            contentTV.setText(content);
        }
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
        if (cancelBTN != null) {
            cancelBTN.setText(cancel);
        }
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
        if (confirmBTN != null) {
            confirmBTN.setText(confirm);
        }
    }

    /**
     * Only cancelBTN is null-checked because both views are bound in the same onViewCreated pass.
     */
    public void disableCancel() {
        disableCancel = true;
        if (cancelBTN != null) {
            cancelBTN.setVisibility(View.GONE);
            bottomLineVM.setVisibility(View.GONE);
        }
    }

    public void enableCancel() {
        disableCancel = false;
        if (cancelBTN != null) {
            cancelBTN.setVisibility(View.VISIBLE);
            bottomLineVM.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks receive the dialog so the receiver can dismiss it or read isAgree.
     */
    public interface CommonGiftSendDialogListener {
        void onCancel(CommonTieDialog dialog);

        void onConfirm(CommonTieDialog dialog);
    }

    public void setListener(CommonGiftSendDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_common_tie_tips;
    }
}
