/*
 * Fills the dialog once when its views are created: the intimacy text comes from the cached
 * intimacy lookup, and both avatars come from the local self info and the user cache. While the
 * dialog is started, self-info and user-cache events reload the matching avatar on the main
 * thread. The intimacy number is not read again after that first fill.
 */
package com.evdarex.sliao.ui.message.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.SelfUserInfoChangedEvent;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ImageUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The intimacy between the own user and a peer: both avatars and the intimacy value. The avatars
 * follow the user caches while the dialog is shown.
 */
public class UserIntimacyInfoDialog extends BaseDialog {
    private final long mUserId;
    private ImageView selfAvatarIV;
    private ImageView otherAvatarIV;

    public UserIntimacyInfoDialog(@NonNull Activity activity, long userId) {
        super(activity);
        mUserId = userId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_user_intimacy_info;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        selfAvatarIV = findViewById(R.id.iv_self_avatar);
        otherAvatarIV = findViewById(R.id.iv_other_avatar);
        TextView intimacyTV = findViewById(R.id.tv_intimacy);
        List<TUserIntimacyInfo> infos = UserRepository.getInstance().getUserIntimacyInfosNullable(Collections.singleton(mUserId), false);
        // An empty list and a null first entry both count as 0, formatted as in the title, so
        // 12.34 becomes 12.3 followed by the degree Celsius sign.
        double intimacy = infos.isEmpty() || infos.get(0) == null ? 0 : infos.get(0).getIntimacy();
        intimacyTV.setText(String.format(Locale.US, "%.1f\u2103", intimacy));
        updateSelf(SelfRepository.getInstance().getSelfUserInfoFromLocal());
        // Index 0 stands for the single requested id; a null entry reaches loadAvatar with a null
        // portrait.
        updateOther(UserRepository.getInstance().getUserInfosNullable(Collections.singletonList(mUserId)).get(0));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribing only between onStart and onStop limits avatar updates to the time the dialog
        // is showing. The pairing with onStop matters because EventBus throws when an object that
        // is already registered registers again.
        SelfRepository.getInstance().getEventBus().register(this);
        UserRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SelfRepository.getInstance().getEventBus().unregister(this);
        UserRepository.getInstance().getEventBus().unregister(this);
    }

    private void updateSelf(TUser user) {
        ImageUtil.getInstance().loadAvatar(getContext(), user == null ? null : user.getPortrait(), selfAvatarIV, null);
    }

    private void updateOther(TUser user) {
        ImageUtil.getInstance().loadAvatar(getContext(), user == null ? null : user.getPortrait(), otherAvatarIV, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        updateSelf(SelfRepository.getInstance().getSelfUserInfoFromLocal());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        // Only entries whose id equals the peer id refresh the other avatar; own-user changes
        // arrive through onSelfUserInfoChanged instead.
        for (TUser user : event.getData()) {
            if (user != null && user.getUserId() == mUserId) {
                updateOther(user);
            }
        }
    }
}
