/*
 * Full-width chooser at the bottom of the screen with two option buttons and a cancel text.
 * newInstance stores the initial choice and both button labels in the fragment arguments, and
 * onCreate reads them back, so they survive fragment recreation. onAttach requires the host
 * context to implement PhoneAndWeixinDialogListener. onCreateDialog wires each option to report
 * its choice to that listener and dismiss, and draws the button for the stored choice as selected.
 */
package com.evdarex.sliao.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;

import java.util.Objects;

public class PhoneAndWeixinDialog extends DialogFragment {
    private static final String ARG_IS_WECHAT = "is_wechat";
    private static final String ARG_TITLE_FIRST = "title_first";
    private static final String ARG_TITLE_SECOND = "title_second";

    private Button phoneBTN;
    private Button weixinBTN;
    private TextView cancelTV;
    private PhoneAndWeixinDialogListener mListener;
    /**
     * Current choice: read from the arguments at first, then updated by an option tap just before
     * the dialog closes.
     */
    private boolean isWechat;
    private String mTitle1;
    private String mTitle2;

    public PhoneAndWeixinDialog() {
    }

    /**
     * A null title hides its button; for example, newInstance(true, null, "X") shows only the
     * second option, already selected.
     */
    public static PhoneAndWeixinDialog newInstance(boolean isWechat, String title1, String title2) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_WECHAT, isWechat);
        args.putString(ARG_TITLE_FIRST, title1);
        args.putString(ARG_TITLE_SECOND, title2);
        PhoneAndWeixinDialog fragment = new PhoneAndWeixinDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without arguments, and a missing
        // title key reads back as null.
        Bundle args = requireArguments();
        isWechat = args.getBoolean(ARG_IS_WECHAT);
        mTitle1 = args.getString(ARG_TITLE_FIRST);
        mTitle2 = args.getString(ARG_TITLE_SECOND);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams") final View layout = View.inflate(getContext(), R.layout.app_dialog_find_phone_weixin, null);
        phoneBTN = layout.findViewById(R.id.btn_phone);
        weixinBTN = layout.findViewById(R.id.btn_weixin);
        cancelTV = layout.findViewById(R.id.tv_cancel);
        // Labels are optional, and a null title removes its button from the layout with GONE
        // rather than showing it empty.
        if (mTitle1!=null) {
            phoneBTN.setVisibility(View.VISIBLE);
            phoneBTN.setText(mTitle1);
        }else {
            phoneBTN.setVisibility(View.GONE);
        }
        if (mTitle2!=null) {
            weixinBTN.setVisibility(View.VISIBLE);
            weixinBTN.setText(mTitle2);
        }else {
            weixinBTN.setVisibility(View.GONE);
        }
        // The listener is notified first, then the field is updated and the dialog dismissed;
        // false reports the first button and true the second.
        phoneBTN.setOnClickListener(v -> {
            mListener.PhoneAndWeixinDialogSelected(false);
            isWechat = false;
            dismiss();
        });
        weixinBTN.setOnClickListener(v -> {
            mListener.PhoneAndWeixinDialogSelected(true);
            isWechat = true;
            dismiss();
        });
        // Cancel dismisses without calling the listener.
        cancelTV.setOnClickListener(v -> dismiss());

        // Only the selected state is set, to mark the stored choice, and it is recomputed each
        // time the dialog is created.
        if (isWechat){
            weixinBTN.setSelected(true);
            phoneBTN.setSelected(false);
        }else {
            phoneBTN.setSelected(true);
            weixinBTN.setSelected(false);
        }

        return new AlertDialog.Builder(requireActivity())
                .setView(layout)
                .create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context is cast directly, so a host that does not implement the interface
            // fails at attach time with a ClassCastException naming the context.
            mListener = (PhoneAndWeixinDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PhoneAndWeixinDialogListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null) {
            // Full width at the bottom of the screen, with the height following the content and a
            // 0.8 dim behind.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.dimAmount = 0.8f;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
    }

    public interface PhoneAndWeixinDialogListener {
        void PhoneAndWeixinDialogSelected(boolean isWechat);
    }
}
