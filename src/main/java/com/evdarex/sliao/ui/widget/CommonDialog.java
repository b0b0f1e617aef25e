/*
 * Shows a confirmation dialog with a title, a message and cancel and confirm buttons. The title,
 * message and an extra Bundle travel in the fragment arguments, so they survive when the system
 * recreates the fragment. The host Activity (or whatever context it is attached to) must implement
 * CommonDialogListener; onAttach casts it and fails at once if it does not. Each button dismisses
 * the dialog first and then reports to that listener, and onStart shapes the window.
 */
package com.evdarex.sliao.ui.widget;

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
import com.evdarex.uikit.util.SizeUtils;

import java.util.Objects;

public class CommonDialog extends DialogFragment {

    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String EXTRA = "extra";

    private CommonDialogListener mListener;

    public CommonDialog() {
    }

    /**
     * Use this factory rather than the bare constructor, because onCreateDialog and getExtra both
     * read the arguments it stores.
     */
    public static CommonDialog newInstance(String title, String content, Bundle extra) {
        CommonDialog f = new CommonDialog();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, content);
        args.putBundle(EXTRA, extra);
        f.setArguments(args);

        return f;
    }



    /**
     * Gives back the Bundle handed to newInstance unchanged, so a listener serving several dialogs
     * can tell them apart or recover context.
     */
    public Bundle getExtra() {
        return getArguments().getBundle(EXTRA);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The base class's dialog is created but not used; the AlertDialog built below is the one
        // returned.
        super.onCreateDialog(savedInstanceState);
        View dialogView = View.inflate(getContext(), R.layout.app_dialog_common, null);
        TextView titleET = dialogView.findViewById(R.id.tv_title);
        TextView contextET = dialogView.findViewById(R.id.tv_context);
        Button cancelBTN = dialogView.findViewById(R.id.btn_cancel);
        Button confirmBTN = dialogView.findViewById(R.id.btn_confirm);

        Bundle args = getArguments();
        titleET.setText(args.getString(TITLE));
        contextET.setText(args.getString(CONTENT));

        cancelBTN.setOnClickListener(v -> {
            // Dismissal happens before the callback, so the listener sees a dialog that is already
            // closing.
            dismiss();
            mListener.commonDialogCancelClick(this);
        });
        confirmBTN.setOnClickListener(v -> {
            dismiss();
            mListener.commonDialogConfirmClick(this);
        });

        return new AlertDialog.Builder(requireActivity())
                .setView(dialogView)
                .create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try{
            // The attaching context becomes the listener, which ties this dialog to hosts that
            // implement the interface. Any other host gets a ClassCastException naming it.
            mListener = (CommonDialogListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement CommonDialogListener");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null){
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The width is fixed at 230 dp. A dimAmount of 0 leaves the content behind undarkened.
            layoutParams.width = SizeUtils.dp2px(230);
            layoutParams.dimAmount = 0.0f;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    public interface CommonDialogListener{
        void commonDialogConfirmClick(CommonDialog dialog);
        void commonDialogCancelClick(CommonDialog dialog);
    }
}
