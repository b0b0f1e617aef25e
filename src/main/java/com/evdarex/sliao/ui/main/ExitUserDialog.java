/*
 * Shows one user, found by id, in a dialog and keeps the view current while the dialog is visible.
 * onViewCreated reads the user and the extended info from UserRepository, and updateUser renders
 * whatever of them is present. The two subscribers replace either record and re-render when an
 * event carries this id. The subscription lasts from onStart to onStop, so changes that arrive
 * while the dialog is stopped are not applied. Both buttons only forward to the listener; nothing
 * here dismisses the dialog.
 */
package com.evdarex.sliao.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.event.UserExtendInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;

/**
 * Asked when leaving the app: shows a user to talk to (avatar, name, age and city). The user
 * either leaves or starts a chat; the listener does either.
 */
public class ExitUserDialog extends BaseDialog {
    /**
     * Fixed at construction. Used for the lookups, as the fallback name and to filter the cache
     * events.
     */
    private final long mUserId;
    private ImageView avatarIV;
    private TextView nameTV;
    private TextView infoTV;
    /**
     * Either record may be null when the repository has nothing for this id yet; updateUser has a
     * fallback for each.
     */
    private TUser mUser;
    private TUserExtendInfo mExtendInfo;
    private ExitUserDialogListener mListener;

    public ExitUserDialog(@NonNull Activity activity, long userId) {
        super(activity);
        mUserId = userId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_exit_user;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        avatarIV = findViewById(R.id.iv_avatar);
        nameTV = findViewById(R.id.tv_name);
        infoTV = findViewById(R.id.tv_info);
        // get(0) takes the entry for the single requested id. It may be null, and the events below
        // can fill it in later.
        mUser = UserRepository.getInstance().getUserInfosNullable(Collections.singletonList(mUserId)).get(0);
        mExtendInfo = UserRepository.getInstance().getUserExtendInfosNullable(Collections.singletonList(mUserId)).get(0);
        updateUser();
        // Cancel reports onExit and confirm reports onChat; when no listener is set, taps do
        // nothing.
        findViewById(R.id.btn_cancel).setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onExit(this);
        });
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onChat(this);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop ties live updates to the period between
        // start and stop.
        UserRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UserRepository.getInstance().getEventBus().unregister(this);
    }

    public long getUserId() {
        return mUserId;
    }

    public void setListener(ExitUserDialogListener listener) {
        mListener = listener;
    }

    private void updateUser() {
        ImageUtil.getInstance().loadAvatar(getContext(), mUser == null ? null : mUser.getPortrait(), avatarIV, null);
        // With no user record, the raw id is shown as the name.
        nameTV.setText(mUser == null ? String.valueOf(mUserId) : mUser.getShowName());
        // Builds "age | city": age 25 and city Paris give "25 | Paris", only one of them gives
        // that one alone, and neither leaves the line empty.
        StringBuilder info = new StringBuilder();
        if (mUser != null && mUser.getAge() != null) {
            info.append(mUser.getAge());
        }
        if (mExtendInfo != null && !TextUtils.isEmpty(mExtendInfo.getCity())) {
            if (info.length() > 0) info.append(" | ");
            info.append(mExtendInfo.getCity());
        }
        infoTV.setText(info);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        // An event may carry many users. Only non-null entries with this id are taken, and each
        // match re-renders.
        for (TUser user : event.getData()) {
            if (user != null && user.getUserId() == mUserId) {
                mUser = user;
                updateUser();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserExtendInfoMemoryCacheChanged(UserExtendInfoMemoryCacheChangedEvent event) {
        for (TUserExtendInfo info : event.getData()) {
            if (info != null && info.getUserId() == mUserId) {
                mExtendInfo = info;
                updateUser();
            }
        }
    }

    public interface ExitUserDialogListener {
        void onExit(ExitUserDialog dialog);

        void onChat(ExitUserDialog dialog);
    }
}
