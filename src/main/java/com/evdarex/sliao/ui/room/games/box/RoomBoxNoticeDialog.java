/*
 * Shows the box rules layout in an AlertDialog whose ok button closes it; it takes no arguments
 * and reports to no listener.
 */
package com.evdarex.sliao.ui.room.games.box;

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
 * The rules of the treasure-box game.
 */
public class RoomBoxNoticeDialog extends DialogFragment {
    /**
     * A plain factory with no arguments, so every instance shows the same content.
     */
    public static RoomBoxNoticeDialog newInstance() {
        return new RoomBoxNoticeDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_box_notice, null);
        view.findViewById(R.id.btn_ok).setOnClickListener((ThrottleClickListener) v -> dismiss());
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }
}
