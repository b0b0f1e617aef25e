package com.evdarex.sliao.ui.dynamic;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.datacenter.event.BannerChangedEvent;
import com.evdarex.datacenter.event.InteractiveUnreadNumChangedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.MomentsRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.view.able.MyGestureListener;
import com.evdarex.sliao.view.able.OnSwipeListener;
import com.evdarex.uikit.fragment.BaseFragment;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

/**
 * The moments tab of the main screen: its title and the count of unread interactions (likes,
 * comments and replies to the own moments). Opening the interactions clears the count.
 */
public class DynamicFragment extends BaseFragment {
    private OnSwipeListener mOnSwipeListener;
    private TextView unreadTV;

    public static DynamicFragment newInstance(@Nullable OnSwipeListener onSwipeListener) {
        DynamicFragment fragment = new DynamicFragment();
        fragment.mOnSwipeListener = onSwipeListener;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_dynamic;
    }

    @Nullable
    @Override
    protected View getStatusBar() {
        return findViewById(R.id.vw_status);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unreadTV = findViewById(R.id.tv_interactive_unread_num);
        findViewById(R.id.cl_interactive).setOnClickListener(v -> MomentsRepository.getInstance().clearUnreadInteractiveCount());
        if (mOnSwipeListener != null) {
            // A horizontal fling on the page switches the main page.
            GestureDetector detector = new GestureDetector(requireContext(), new MyGestureListener(mOnSwipeListener));
            view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }
        MomentsRepository.getInstance().getEventBus().register(this);
        MoLiaoRepository.getInstance().getEventBus().register(this);
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MomentsRepository.getInstance().getEventBus().unregister(this);
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Reloads what the page shows.
     */
    public void refresh() {
        MomentsRepository.getInstance().getUnreadInteractiveCount()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(this::updateUnread, Functions.emptyConsumer());
    }

    private void updateUnread(int num) {
        unreadTV.setText(num > 99 ? "99+" : String.valueOf(num));
        unreadTV.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInteractiveUnreadNumChanged(InteractiveUnreadNumChangedEvent event) {
        updateUnread(event.getNum());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerChangedEvent(BannerChangedEvent event) {
        refresh();
    }
}
