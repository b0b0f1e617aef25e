/*
 * Builds the chat title row inside a given parent and keeps it current. The constructor fills the
 * name, online dot and intimacy from the repositories' cached lookups; after that, cache-change
 * events arriving on the main thread refresh whichever part belongs to the tracked user id.
 * Subscriptions on the user and self event buses are tied to the activity lifecycle and dropped on
 * ON_DESTROY. When a listener is set, every intimacy refresh is passed to it, including the first
 * one made inside the constructor, so the listener must be ready before the helper is constructed.
 */
package com.evdarex.sliao.ui.message.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.SelfUserInfoChangedEvent;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserIntimacyInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserOnlineInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.manager.beans.TUserOnlineInfo;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ThrottleClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.List;

/**
 * Fills the chat title with the peer's name, online dot and intimacy heart, and keeps them up to
 * date from the user caches while the activity lives. Tapping the heart shows the intimacy
 * details. The listener hears every intimacy value.
 */
public class HeartTitleHelper implements LifecycleEventObserver {
    private final FragmentActivity mActivity;
    private final long mUserId;
    private final HeartTitleHelperListener mListener;
    private final TextView nameTV;
    private final View onlineVW;
    private final TextView intimacyTV;

    public HeartTitleHelper(@NonNull FragmentActivity activity, long userId, @NonNull ViewGroup parent, HeartTitleHelperListener listener) {
        mActivity = activity;
        mUserId = userId;
        mListener = listener;
        // With attachToRoot true, inflate returns the parent itself, so the lookups below search
        // the whole parent and not only the new layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.app_layout_heart_title, parent, true);
        nameTV = view.findViewById(R.id.tv_heart_title_name);
        onlineVW = view.findViewById(R.id.vw_heart_title_online);
        intimacyTV = view.findViewById(R.id.tv_heart_title_intimacy);
        intimacyTV.setOnClickListener((ThrottleClickListener) v -> new UserIntimacyInfoDialog(mActivity, mUserId).show());
        // Both buses are needed: peer-cache events come from UserRepository and own-user events
        // from SelfRepository; both are released in onStateChanged.
        UserRepository.getInstance().getEventBus().register(this);
        SelfRepository.getInstance().getEventBus().register(this);
        activity.getLifecycle().addObserver(this);
        // Index 0 is taken as the entry for the single requested id; a null entry makes updateName
        // show the numeric id instead.
        updateName(UserRepository.getInstance().getUserInfosNullable(Collections.singletonList(userId)).get(0));
        List<TUserOnlineInfo> online = UserRepository.getInstance().getUserOnlineInfosNullable(Collections.singleton(userId), true);
        updateOnline(online.isEmpty() ? null : online.get(0));
        List<TUserIntimacyInfo> intimacy = UserRepository.getInstance().getUserIntimacyInfosNullable(Collections.singleton(userId), true);
        updateIntimacy(intimacy.isEmpty() ? null : intimacy.get(0));
    }

    private void updateName(TUser user) {
        nameTV.setText(user == null ? String.valueOf(mUserId) : user.getShowName());
    }

    private void updateOnline(TUserOnlineInfo info) {
        onlineVW.setVisibility(info != null && info.isOnline() ? View.VISIBLE : View.GONE);
    }

    private void updateIntimacy(TUserIntimacyInfo info) {
        // Missing info counts as 0; Locale.US keeps a dot as the decimal separator, so 12.34
        // prints as 12.3 followed by the degree Celsius sign.
        double intimacy = info == null ? 0 : info.getIntimacy();
        intimacyTV.setText(String.format(java.util.Locale.US, "%.1f\u2103", intimacy));
        // The listener is optional, and it hears the value even when the value has not changed.
        if (mListener != null) {
            mListener.onIntimacyChanged(this, intimacy);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Only ON_DESTROY is handled; unregistering here stops the handlers from touching the
        // views of a destroyed activity.
        if (event == Lifecycle.Event.ON_DESTROY) {
            UserRepository.getInstance().getEventBus().unregister(this);
            SelfRepository.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        // The title shows the peer; a change of the own user may change the shown intimacy.
        List<TUserIntimacyInfo> intimacy = UserRepository.getInstance().getUserIntimacyInfosNullable(Collections.singleton(mUserId), false);
        updateIntimacy(intimacy.isEmpty() ? null : intimacy.get(0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        // Event lists can hold other users and null entries; only entries with the tracked id are
        // applied, and if the id occurs twice the last one wins.
        for (TUser user : event.getData()) {
            if (user != null && user.getUserId() == mUserId) {
                updateName(user);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserOnlineInfoMemoryCacheChanged(UserOnlineInfoMemoryCacheChangedEvent event) {
        for (TUserOnlineInfo info : event.getData()) {
            if (info != null && info.getUserId() == mUserId) {
                updateOnline(info);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserIntimacyInfoMemoryCacheChanged(UserIntimacyInfoMemoryCacheChangedEvent event) {
        for (TUserIntimacyInfo info : event.getData()) {
            if (info != null && info.getUserId() == mUserId) {
                updateIntimacy(info);
            }
        }
    }

    public interface HeartTitleHelperListener {
        void onIntimacyChanged(HeartTitleHelper helper, double intimacy);
    }
}
