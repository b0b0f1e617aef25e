/*
 * Wraps an inflated tip layout in an AlertDialog whose only wired button dismisses it; the
 * fragment keeps no fields and needs nothing from its host.
 */
package com.evdarex.sliao.ui.message.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Shown once on the message tab after a female user logs in: replying to messages earns rewards.
 */
public class MessageTipDialog extends DialogFragment {
    /**
     * No arguments are set, so a recreated instance has nothing to restore.
     */
    public static MessageTipDialog newInstance() {
        return new MessageTipDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = View.inflate(requireContext(), R.layout.app_dialog_message_tip, null);
        view.findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> dismiss());
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }
}
