/*
 * Shows the moments page and keeps it current from three sources. On each resume and on every
 * banner change, refresh loads the unread interaction count and the newest moments. The two
 * repository event buses push new unread counts. A DynamicListNewHelper forwards moment edits to
 * the private adapter, which patches its rows in place. The fragment joins both buses when its
 * view is created and leaves them when the view is destroyed, so events reach it only while
 * unreadTV and emptyTV exist. The swipe listener is optional and is set only through newInstance.
 */
package com.evdarex.sliao.ui.dynamic;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.event.BannerChangedEvent;
import com.evdarex.datacenter.event.InteractiveUnreadNumChangedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.MomentsRepository;
import com.evdarex.datacenter.repository.beans.MomentBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.dynamic.util.DynamicListNewHelper;
import com.evdarex.sliao.view.able.MyGestureListener;
import com.evdarex.sliao.view.able.OnSwipeListener;
import com.evdarex.uikit.fragment.BaseFragment;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

/**
 * The moments tab of the main screen: its title, the count of unread interactions (likes,
 * comments and replies to the own moments), and the newest moments, each opening its detail.
 * Opening the interactions clears the count.
 */
public class DynamicFragment extends BaseFragment {
    private OnSwipeListener mOnSwipeListener;
    private TextView unreadTV;
    private TextView emptyTV;
    private final MomentAdapter mAdapter = new MomentAdapter();

    /**
     * The listener is kept in a field, not in the fragment's arguments; with null the page gets no
     * swipe handling at all.
     */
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
        emptyTV = findViewById(R.id.tv_empty);
        // The tap only asks the repository to clear the count; the badge itself is changed only
        // through updateUnread.
        findViewById(R.id.cl_interactive).setOnClickListener(v -> MomentsRepository.getInstance().clearUnreadInteractiveCount());
        RecyclerView momentRV = findViewById(R.id.rv_moment);
        momentRV.setLayoutManager(new LinearLayoutManager(requireContext()));
        momentRV.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, v, position) ->
                RouterImpl.getInstance().toDynamicDetailActivity(requireActivity(), mAdapter.getItem(position).getMomentId(), false));
        // The helper is not stored in a field; it is bound to the view's lifecycle, and its
        // Listener callbacks go straight to mAdapter.
        new DynamicListNewHelper(getViewLifecycleOwner(), mAdapter);
        if (mOnSwipeListener != null) {
            // A horizontal fling on the page switches the main page.
            GestureDetector detector = new GestureDetector(requireContext(), new MyGestureListener(mOnSwipeListener));
            // The detector's result is returned, so a touch it does not consume is not marked as
            // handled.
            view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }
        // These two registrations pair with the two unregister calls in onDestroyView; both must
        // stay tied to the view, or events could update views that no longer exist.
        MomentsRepository.getInstance().getEventBus().register(this);
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while another screen was in front, such
        // as moments published elsewhere.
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
        // Needs a live view, because getViewLifecycleOwner throws while the fragment has none.
        // Both loads end with that view lifecycle. Their errors are dropped, which leaves the
        // badge and the list as they were.
        MomentsRepository.getInstance().getUnreadInteractiveCount()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(this::updateUnread, Functions.emptyConsumer());
        MomentsRepository.getInstance().getMoments(1, 20)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(bean -> {
                    mAdapter.setList(bean.getMoments());
                    // The adapter's data is checked after setList, so an empty answer shows the
                    // empty text over a cleared list.
                    emptyTV.setVisibility(mAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                }, Functions.emptyConsumer());
    }

    /**
     * Caps the text and hides the badge when there is nothing unread: 5 shows "5", 150 shows
     * "99+", and 0 or a negative count hides it.
     */
    private void updateUnread(int num) {
        unreadTV.setText(num > 99 ? "99+" : String.valueOf(num));
        unreadTV.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Delivered on the main thread, so unreadTV can be written directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInteractiveUnreadNumChanged(InteractiveUnreadNumChangedEvent event) {
        updateUnread(event.getNum());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerChangedEvent(BannerChangedEvent event) {
        // Any banner change reloads the whole page, count and moments both.
        refresh();
    }

    /**
     * Holds the moment rows and applies the helper's change callbacks to them in place instead of
     * reloading the page.
     */
    private static class MomentAdapter extends BaseQuickAdapter<MomentBean, BaseViewHolder> implements DynamicListNewHelper.Listener {
        MomentAdapter() {
            super(R.layout.app_item_dynamic);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, MomentBean item) {
            holder.setText(R.id.tv_name, item.getUser().getNickName());
            holder.setText(R.id.tv_content, item.getContent());
            holder.setText(R.id.tv_like, getContext().getString(R.string.app_dynamic_like_num, item.getLikeNum()));
        }

        /**
         * Linear search by id; returns -1 when the moment is not among the loaded rows, which
         * every callback treats as nothing to do.
         */
        private int indexOf(long momentId) {
            List<MomentBean> data = getData();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getMomentId() == momentId) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public void onMomentDeleted(long momentId) {
            int i = indexOf(momentId);
            if (i >= 0) {
                removeAt(i);
            }
        }

        @Override
        public void onMomentLikeChanged(long momentId, boolean like) {
            int i = indexOf(momentId);
            // The state check makes a repeated event harmless: liking a row with 5 likes gives 6
            // once, and a second like event for that row changes nothing.
            if (i >= 0 && getItem(i).isLike() != like) {
                getItem(i).setLike(like);
                getItem(i).setLikeNum(getItem(i).getLikeNum() + (like ? 1 : -1));
                notifyItemChanged(i);
            }
        }

        @Override
        public void onCommentNumChanged(long momentId, int delta) {
            int i = indexOf(momentId);
            if (i >= 0) {
                // Clamps at zero, so a delete event for a row already at 0 leaves 0 rather than
                // -1; each comment or reply event moves the count by the helper's delta of 1 or
                // -1.
                getItem(i).setCommentNum(Math.max(0, getItem(i).getCommentNum() + delta));
                notifyItemChanged(i);
            }
        }

        @Override
        public void onHeartbeat(long userId) {
            // the rows have no heartbeat button
        }
    }
}
