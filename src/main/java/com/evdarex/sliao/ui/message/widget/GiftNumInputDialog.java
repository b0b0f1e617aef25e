/*
 * Collects a gift count in a dialog fragment. The confirm button parses the trimmed text and
 * rejects anything that is not a positive int with a toast, leaving the dialog open; otherwise it
 * hands the number to the host activity and dismisses. The host is captured as the listener in
 * onAttach, so it must implement the interface before the dialog is shown.
 */
package com.evdarex.sliao.ui.message.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.qingheapp.live.R;

/**
 * Asks for a custom number of gifts; a number above 0 goes to the host activity, which must
 * implement GiftNumInputDialogListener.
 */
public class GiftNumInputDialog extends DialogFragment {
    private GiftNumInputDialogListener mListener;

    public static GiftNumInputDialog newInstance() {
        return new GiftNumInputDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach time when the host activity lacks
        // GiftNumInputDialogListener.
        mListener = (GiftNumInputDialogListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.chat_dialog_gift_num_input, null);
        EditText numET = view.findViewById(R.id.et_num);
        view.findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> {
            int num;
            // Empty text, letters, or a value beyond int range such as 3000000000 throw
            // NumberFormatException and become 0, so they end in the same toast as 0 or "-5"; "+7"
            // parses as 7.
            try {
                num = Integer.parseInt(numET.getText().toString().trim());
            } catch (NumberFormatException e) {
                num = 0;
            }
            if (num <= 0) {
                CentralHub.getService(IToast.class).toastInfo(R.string.chat_gift_num_invalid);
                return;
            }
            mListener.onGiftNumInputDialogNum(this, num);
            dismiss();
        });
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    public interface GiftNumInputDialogListener {
        void onGiftNumInputDialogNum(GiftNumInputDialog dialog, int num);
    }
}
