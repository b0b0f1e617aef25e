/*
 * DialogFragment that wraps a custom layout in an AlertDialog and marks the row matching the state
 * passed in its arguments. In onStart it turns the window into a full-width sheet at the bottom of
 * the screen with a transparent background. Each row dismisses first and then reports its fixed
 * state constant to the listener. The listener is held only in a field, so the caller sets it
 * after creating the fragment.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;

/**
 * Bottom sheet to choose the own state: online (1) or do not disturb (2). The current one is
 * selected; a choice goes to the listener and closes the sheet, cancel just closes it.
 */
public class CommonSelectOnlineStateDialog extends DialogFragment {
    private static final String ARG_SELECTED = "selected";
    /**
     * The two values newInstance expects and the rows report back.
     */
    public static final int STATE_ONLINE = 1;
    public static final int STATE_WU_RAO = 2;

    private CommonSelectOnlineStateDialogListener mListener;

    /**
     * @param selected STATE_ONLINE or STATE_WU_RAO
     */
    public static CommonSelectOnlineStateDialog newInstance(int selected) {
        // The state goes into the arguments bundle rather than a field, so it is still there when
        // the framework recreates the fragment.
        CommonSelectOnlineStateDialog dialog = new CommonSelectOnlineStateDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SELECTED, selected);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCommonSelectOnlineStateDialogListener(CommonSelectOnlineStateDialogListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // getInt yields 0 when the key is missing, a value that matches neither state.
        int selected = requireArguments().getInt(ARG_SELECTED);
        View view = View.inflate(getContext(), R.layout.app_dialog_common_select_online_state, null);
        TextView onlineTV = view.findViewById(R.id.tv_online);
        TextView wuRaoTV = view.findViewById(R.id.tv_wu_rao);
        // Any value other than 1 or 2 leaves both rows unselected.
        onlineTV.setSelected(selected == STATE_ONLINE);
        wuRaoTV.setSelected(selected == STATE_WU_RAO);
        onlineTV.setOnClickListener(v -> {
            // The sheet is dismissed before the callback runs, so it is already closing by the
            // time the listener reacts to the choice.
            dismiss();
            // The second argument is always the constant of the tapped row, e.g. 1 for online.
            if (mListener != null) mListener.selectOnline(this, STATE_ONLINE);
        });
        wuRaoTV.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) mListener.selectWuRao(this, STATE_WU_RAO);
        });
        // Cancel only closes the sheet and never calls the listener.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // MATCH_PARENT width with BOTTOM gravity pins the sheet across the bottom edge; this is
        // set after super.onStart, when the dialog's window is in place.
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    public interface CommonSelectOnlineStateDialogListener {
        void selectOnline(CommonSelectOnlineStateDialog dialog, int position);

        void selectWuRao(CommonSelectOnlineStateDialog dialog, int position);
    }
}
