/*
 * Shows a confirmation dialog for sending a gift, with a title, clickable content, cancel and
 * confirm buttons, and a tick image. The setters store their value and also update the view if
 * onViewCreated has already run, so they work before or after the dialog is shown. Toggling the
 * tick calls setAgree, which swaps the image and writes a timestamp into shared preferences. The
 * timestamp is the next local midnight when ticked and 0 when cleared. Button clicks are passed to
 * an optional listener and do not dismiss the dialog themselves.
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

import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CommonGiftSendDialog extends BaseDialog {

    private TextView titleTV;
    private TextView contentTV;
    private Button cancelBTN;
    private Button confirmBTN;
    private View bottomLineVM;

    /**
     * Used both as the name of the preferences file and as the key of the single long stored in
     * it.
     */
    public static final String NOT_TIPS_KEY = "giftTodayNotTips";
    private ImageView isAgreeIV;
    private boolean isAgree = false;

    private String title;
    private CharSequence content;
    private String cancel;
    private String confirm;
    private boolean disableCancel;
    private CommonGiftSendDialogListener mListener;

    private void setAgree(boolean agree){
        // Returns early when the state is unchanged, so repeated calls neither reload the image
        // nor write preferences again.
        if (isAgree == agree){
            return;
        }
        isAgree = agree;
        ImageUtil.getInstance().loadImageLocal(getContext(), isAgree ? R.mipmap.app_login_is_agree_ok_start : R.mipmap.app_login_is_agree_no_start ,isAgreeIV,null);
        if (isAgree){
            //保存今天不在提示的时间戳
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(NOT_TIPS_KEY, Context.MODE_PRIVATE).edit();
            // The hours, minutes, seconds and milliseconds are cleared, then one day is added.
            // For example, a toggle at 14:37:12.500 stores 00:00:00.000 of the next day, in epoch
            // milliseconds.
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getDefault());
            c.setTime(new Date());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DATE,1);
            editor.putLong(NOT_TIPS_KEY,c.getTime().getTime());
            editor.apply();
        }else {
            // Clearing the tick overwrites the stored value with 0 rather than removing the key.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(NOT_TIPS_KEY, Context.MODE_PRIVATE).edit();
            editor.putLong(NOT_TIPS_KEY,0);
            editor.apply();
        }
    }

    public CommonGiftSendDialog(Activity activity) {
        super(activity);
        title = activity.getString(R.string.app_common_dialog_title);
        cancel = activity.getString(R.string.app_common_cancel);
        confirm = activity.getString(R.string.app_common_confirm);
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        titleTV = findViewById(R.id.tv_title);
        contentTV = findViewById(R.id.tv_content);
        cancelBTN = findViewById(R.id.btn_cancel);
        confirmBTN = findViewById(R.id.btn_confirm);
        bottomLineVM = findViewById(R.id.vw_bottom_line);
        isAgreeIV = findViewById(R.id.iv_is_agree);

        // Each tap flips the current state, so setAgree always sees a change and both loads the
        // image and writes preferences.
        isAgreeIV.setOnClickListener((ThrottleClickListener) v -> setAgree(!isAgree));
        // isAgree is still false here on first creation, so this call returns at once without
        // loading an image or writing a preference.
        setAgree(false);

        cancelBTN.setOnClickListener((ThrottleClickListener)v -> {
            if (mListener != null){
                mListener.onCancel(this);
            }
        });
        confirmBTN.setOnClickListener((ThrottleClickListener)v -> {
            if (mListener != null){
                mListener.onConfirm(this);
            }
        });

        titleTV.setText(title);
        contentTV.setText(content);
        // LinkMovementMethod makes clickable spans inside the content respond to taps, which
        // matters when setContent is given styled text.
        contentTV.setMovementMethod(LinkMovementMethod.getInstance());
        cancelBTN.setText(cancel);
        confirmBTN.setText(confirm);
        // The divider is hidden together with the cancel button, so the confirm button stands
        // alone without a stray line.
        if (disableCancel){
            cancelBTN.setVisibility(View.GONE);
            bottomLineVM.setVisibility(View.GONE);
        }else {
            cancelBTN.setVisibility(View.VISIBLE);
            bottomLineVM.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_common_gift_send_tips;
    }

    /**
     * Stored values are applied in onViewCreated, so the text is kept even when set before the
     * views exist.
     */
    public void setTitle(String title) {
        this.title = title;
        if (null != titleTV){
            titleTV.setText(title);
        }
    }

    public void setContent(CharSequence content){
        this.content = content;
        if (null != contentTV){
            contentTV.setText(content);
        }
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
        if (null != cancelBTN){
            cancelBTN.setText(cancel);
        }
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
        if (null != confirmBTN){
            confirmBTN.setText(confirm);
        }
    }

    public void disableCancel(){
        disableCancel = true;
        // Only cancelBTN is checked for null; bottomLineVM is found in the same onViewCreated
        // pass, so both are present or both are absent.
        if (null != cancelBTN){
            cancelBTN.setVisibility(View.GONE);
            bottomLineVM.setVisibility(View.GONE);
        }
    }

    public void enableCancel(){
        disableCancel = false;
        if (null != cancelBTN){
            cancelBTN.setVisibility(View.VISIBLE);
            bottomLineVM.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener may stay null, in which case button clicks do nothing.
     */
    public void setListener(CommonGiftSendDialogListener listener) {
        mListener = listener;
    }

    public interface CommonGiftSendDialogListener {
        /**
         * 确定按钮被点击
         *
         * @param dialog CommonGiftSendDialog
         */
        void onConfirm(CommonGiftSendDialog dialog);

        /**
         * 取消按钮被点击
         *
         * @param dialog CommonGiftSendDialog
         */
        void onCancel(CommonGiftSendDialog dialog);
    }
}
