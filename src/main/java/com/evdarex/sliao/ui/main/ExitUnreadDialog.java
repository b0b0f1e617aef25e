package com.evdarex.sliao.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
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
 * Asked when leaving the app while a user's messages are unread: who wrote and how many. The user
 * either leaves or looks at the messages; the listener does either.
 */
public class ExitUnreadDialog extends BaseDialog {
    private final long mUserId;
    private final int mUnreadNum;
    private ImageView avatarIV;
    private TextView nameTV;
    private ExitUnreadDialogListener mListener;

    public ExitUnreadDialog(@NonNull Activity activity, long userId, int unreadNum) {
        super(activity);
        mUserId = userId;
        mUnreadNum = unreadNum;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_exit_unread;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        avatarIV = findViewById(R.id.iv_avatar);
        nameTV = findViewById(R.id.tv_name);
        TextView contentTV = findViewById(R.id.tv_content);
        contentTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_dialog_exit_unread_content), mUnreadNum));
        updateUser(UserRepository.getInstance().getUserInfosNullable(Collections.singletonList(mUserId)).get(0));
        findViewById(R.id.btn_cancel).setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onExit(this);
        });
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> {
            if (mListener != null) mListener.onView(this);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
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

    public void setListener(ExitUnreadDialogListener listener) {
        mListener = listener;
    }

    private void updateUser(TUser user) {
        ImageUtil.getInstance().loadAvatar(getContext(), user == null ? null : user.getPortrait(), avatarIV, null);
        nameTV.setText(user == null ? String.valueOf(mUserId) : user.getShowName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        for (TUser user : event.getData()) {
            if (user != null && user.getUserId() == mUserId) {
                updateUser(user);
            }
        }
    }

    public interface ExitUnreadDialogListener {
        void onExit(ExitUnreadDialog dialog);

        void onView(ExitUnreadDialog dialog);
    }
}
