/*
 * Shows one RoomGameBoxLogBean passed in the fragment arguments: the creator's avatar and name and
 * the box time as a full date and time. Use newInstance to create it, since onCreateDialog reads
 * the bean from the arguments that newInstance sets.
 */
package com.evdarex.sliao.ui.room.games.box;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.beans.RoomGameBoxLogBean;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import java.text.DateFormat;
import java.util.Date;

/**
 * The record of one treasure box: who created it and when.
 */
public class RoomBoxOpenRecordDialog extends DialogFragment {
    /**
     * Argument key for the parcelable bean; written by newInstance and read back in
     * onCreateDialog.
     */
    private static final String EXT_LOG = "log";

    public static RoomBoxOpenRecordDialog newInstance(RoomGameBoxLogBean data) {
        RoomBoxOpenRecordDialog dialog = new RoomBoxOpenRecordDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXT_LOG, data);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The bean is rebuilt through RoomGameBoxLogBean.CREATOR; requireArguments throws if the
        // dialog was made without newInstance.
        RoomGameBoxLogBean log = requireArguments().getParcelable(EXT_LOG);
        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_box_record, null);
        ImageView avatarIV = view.findViewById(R.id.iv_avatar);
        // Avatar, name and time fill the layout in turn; the time uses the default locale's
        // date-and-time style, fuller than the hour and minute shown in the box list.
        ImageUtil.getInstance().loadAvatar(requireContext(), log.getPortrait(), avatarIV, null);
        ((TextView) view.findViewById(R.id.tv_user_name)).setText(log.getNickName());
        ((TextView) view.findViewById(R.id.tv_box_time)).setText(DateFormat.getDateTimeInstance().format(new Date(log.getTime())));
        view.findViewById(R.id.btn_ok).setOnClickListener((ThrottleClickListener) v -> dismiss());
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }
}
