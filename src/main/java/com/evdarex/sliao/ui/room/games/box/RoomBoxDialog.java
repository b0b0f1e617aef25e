/*
 * Builds the box panel as an AlertDialog around a list that starts empty and grows only through
 * onGameBoxCreated. That method hears VerifyRepository's event bus from onCreate to onDestroy and
 * turns each notify into a RoomGameBoxLogBean placed at the top. The listeners are gathered in
 * onAttach according to the IS_ACTIVITY argument given to newInstance, and every button or row tap
 * is passed to all of them in list order. onStart turns the window into a bottom sheet each time
 * the dialog starts.
 */
package com.evdarex.sliao.ui.room.games.box;

import android.app.Dialog;
import android.content.Context;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.notify.GameBoxCreatedNotify;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.beans.RoomGameBoxLogBean;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The treasure-box game panel: the boxes created while it is open (newest first, from the
 * server's box-created notifies), a create button and the rules. The host does the work through
 * RoomBoxDialogListener: the host activity, or the fragments attached when the dialog is.
 */
public class RoomBoxDialog extends DialogFragment {
    /**
     * Argument key read in onAttach: true makes the host activity the only listener, false takes
     * every fragment of the activity that implements the interface.
     */
    private static final String IS_ACTIVITY = "is_activity";

    private RecyclerView boxLogRV;
    private BaseQuickAdapter<RoomGameBoxLogBean, BaseViewHolder> boxLogAdapter;
    /**
     * Refilled on each attach, so the listeners follow the current host.
     */
    private final List<RoomBoxDialogListener> mListeners = new ArrayList<>();

    public interface RoomBoxDialogListener {
        void roomBoxDialogCreate();

        void roomBoxDialogRecord(RoomGameBoxLogBean data);

        void roomBoxDialogNotice();

        void roomBoxDialogNotEnoughMoney();
    }

    public static RoomBoxDialog newInstance(boolean isActivity) {
        RoomBoxDialog dialog = new RoomBoxDialog();
        Bundle args = new Bundle();
        args.putBoolean(IS_ACTIVITY, isActivity);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cleared first so a second attach does not add the same listeners again.
        mListeners.clear();
        if (requireArguments().getBoolean(IS_ACTIVITY)) {
            // In activity mode the host must implement the interface; anything else fails the
            // attach at once with a ClassCastException.
            if (!(context instanceof RoomBoxDialogListener)) {
                throw new ClassCastException(context + " must implement RoomBoxDialogListener");
            }
            mListeners.add((RoomBoxDialogListener) context);
        } else {
            // Only the fragments of the activity's support fragment manager are checked, not their
            // child fragments; if none implement the interface the list stays empty and taps do
            // nothing.
            for (Fragment f : requireActivity().getSupportFragmentManager().getFragments()) {
                if (f instanceof RoomBoxDialogListener) {
                    mListeners.add((RoomBoxDialogListener) f);
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_box, null);
        TextView emptyTV = view.findViewById(R.id.tv_box_empty);
        boxLogRV = view.findViewById(R.id.rv_box_log);
        view.findViewById(R.id.iv_box_explain).setOnClickListener((ThrottleClickListener) v -> {
            for (RoomBoxDialogListener listener : mListeners) {
                listener.roomBoxDialogNotice();
            }
        });
        view.findViewById(R.id.btn_create_box).setOnClickListener((ThrottleClickListener) v -> {
            for (RoomBoxDialogListener listener : mListeners) {
                listener.roomBoxDialogCreate();
            }
        });

        // One formatter serves all rows and is used on the main thread only; it shows hour and
        // minute, e.g. 14:05.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        boxLogAdapter = new BaseQuickAdapter<RoomGameBoxLogBean, BaseViewHolder>(R.layout.app_item_room_games_box_log) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, RoomGameBoxLogBean item) {
                ImageUtil.getInstance().loadAvatar(requireContext(), item.getPortrait(), holder.getView(R.id.iv_avatar), null);
                holder.setText(R.id.tv_user_name, item.getNickName());
                holder.setText(R.id.tv_box_time, format.format(new Date(item.getTime())));
            }
        };
        // The item at the tapped position goes to every listener; position 0 is the newest box.
        boxLogAdapter.setOnItemClickListener((adapter, v, position) -> {
            for (RoomBoxDialogListener listener : mListeners) {
                listener.roomBoxDialogRecord(boxLogAdapter.getItem(position));
            }
        });
        // The empty text is hidden on the first insertion and never shown again, since rows are
        // only ever added.
        boxLogAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                emptyTV.setVisibility(View.GONE);
            }
        });
        boxLogRV.setLayoutManager(new LinearLayoutManager(requireContext()));
        boxLogRV.setAdapter(boxLogAdapter);

        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before onCreateDialog builds the adapter, which is why
        // onGameBoxCreated checks for a null adapter.
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VerifyRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A bottom-anchored, full-width sheet, like the create dialog.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * The new box reaches the list with the server's notify; the list is brought back to its top,
     * where it shows.
     */
    public void onBoxCreateSuccess() {
        // Null until onCreateDialog has run; a call before that does nothing.
        if (boxLogRV != null) {
            boxLogRV.scrollToPosition(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameBoxCreated(GameBoxCreatedNotify notify) {
        // Notifies that arrive before the adapter exists, or that carry no data, are dropped.
        if (boxLogAdapter == null || notify.getData() == null) {
            return;
        }
        RoomGameBoxLogBean log = new RoomGameBoxLogBean();
        log.setBoxId(notify.getData().getBoxId());
        // Without a user the row keeps a zero user id and a null name and avatar.
        if (notify.getData().getUser() != null) {
            log.setUserId(notify.getData().getUser().getUserId());
            log.setNickName(notify.getData().getUser().getNickName());
            log.setPortrait(notify.getData().getUser().getPortrait());
        }
        // A zero or negative notify time is replaced by the local clock, so the row still shows an
        // hour.
        log.setTime(notify.getTime() > 0 ? notify.getTime() : System.currentTimeMillis());
        // Inserting at 0 keeps the list newest first and fires the observer that hides the empty
        // text.
        boxLogAdapter.addData(0, log);
    }
}
