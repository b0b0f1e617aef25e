/*
 * Centred input dialog with a title, one text field, and cancel, close-icon and confirm controls.
 * The title is kept in a field and applied during onCreateDialog, and setTitle also pushes it
 * straight to the view once that exists, so it works before or after creation. Each control hands
 * the dialog itself to a MyInputListener, which can read getInputContent and decide whether to
 * dismiss. With no listener, every control just dismisses.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import java.util.Objects;

public class MyInputDialog extends DialogFragment {
    private TextView tv_title;
    private EditText codeET;
    private ImageView ivCancel;
    private Button cancelBTN;
    private Button confirmBTN;
    private MyInputListener mListener;
    /**
     * Pending title; null keeps the layout's own title text.
     */
    private String title=null;

    public MyInputDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        @SuppressLint("InflateParams") final View layout = View.inflate(getContext(), R.layout.app_dialog_my_input, null);
        codeET = layout.findViewById(R.id.et_code);
        ivCancel = layout.findViewById(R.id.ivCancel);
        tv_title = layout.findViewById(R.id.tv_title);
        // The two checks cover a layout without tv_title and a title that was never set.
        if(tv_title!= null ){
            if (null!= title){
                tv_title.setText(title);
            }
        }
        cancelBTN = layout.findViewById(R.id.btn_cancel);
        confirmBTN = layout.findViewById(R.id.btn_confirm);

        // With a listener set, cancelling does not dismiss on its own; the listener receives this
        // dialog and must call dismiss itself.
        cancelBTN.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener!=null) {
                mListener.onCancel(this);
            }else {
                dismiss();
            }
        });
        // The close icon behaves exactly like the cancel button.
        ivCancel.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener!=null) {
                mListener.onCancel(this);
            }else {
                dismiss();
            }
        });

        // Confirm passes the dialog rather than the text, so the listener reads the input through
        // getInputContent and chooses whether the dialog stays open.
        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            if (mListener!=null) {
                mListener.onConfirm(this);
            }else {
                dismiss();
            }
        });

        return new AlertDialog.Builder(requireActivity())
                .setView(layout)
                .create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null) {
            // 340.67dp wide converted by SizeUtils, with the height following the content; a 0.8
            // dim darkens the screen behind.
            layoutParams.width = SizeUtils.dp2px(340.67f);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.dimAmount = 0.8f;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    public void setMListener(MyInputListener mListener) {
        this.mListener = mListener;
    }

    public void setTitle(String title) {
        this.title = title;
        if (tv_title!=null)tv_title.setText(title);
    }

    /**
     * Trims surrounding whitespace, so "  1234 " yields "1234" and a field holding only spaces
     * yields an empty string. codeET is assigned in onCreateDialog, so this call must come after
     * the dialog is created.
     */
    public String getInputContent(){
        return codeET.getText().toString().trim();
    }

    public interface MyInputListener {
        void onCancel(MyInputDialog dialog);
        void onConfirm(MyInputDialog dialog);
    }
}
