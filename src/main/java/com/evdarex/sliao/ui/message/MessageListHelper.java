/*
 * Binds a conversation list to the repository: a SmartRefreshLayout, a RecyclerView and a diffing
 * adapter show one of four conversation lists, chosen by type. Pull-to-refresh asks the repository
 * to refresh, and tapping an item opens a chat, pins it or deletes it. A long press on a
 * one-to-one conversation opens a popup with pin and delete actions. On each resume the list is
 * reloaded from the repository and the helper subscribes to its event bus, and on pause it
 * unsubscribes. While subscribed, change events replace the list, passed through the optional
 * filter first.
 */
package com.evdarex.sliao.ui.message;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.event.ConversationsChangedEvent;
import com.evdarex.datacenter.event.CustomConversationsChangedEvent;
import com.evdarex.datacenter.event.GreetConversationsChangedEvent;
import com.evdarex.datacenter.event.IntimacyConversationsChangedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.message.widget.MyBaseQuickAdapter;
import com.evdarex.sliao.ui.widget.MsgOptPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageListHelper {
    private final LifecycleOwner mOwner;
    /**
     * Picks the list and the events that update it: 1 greet, 2 intimacy, 3 custom, and 0 or any
     * other value the main list.
     */
    private final int type;
    /**
     * Optional; when set, every list passes through filter before reaching the adapter, and a type
     * 2 helper also gets onChange when the greet or custom lists change.
     */
    private final FilterListener mFilterListener;
    private final MyBaseQuickAdapter<MoLiaoConversation, BaseViewHolder> mAdapter;

    /**
     * refreshLayout may be null, and then no pull-to-refresh is set up; recyclerView is always
     * used and must be non-null.
     */
    public MessageListHelper(Activity activity, LifecycleOwner owner, SmartRefreshLayout refreshLayout, RecyclerView recyclerView, int type, @Nullable RefreshListener refreshListener, @Nullable FilterListener filterListener) {
        this.mOwner = owner;
        this.type = type;
        this.mFilterListener = filterListener;

        if (refreshLayout != null) {
            ClassicsHeader header = new ClassicsHeader(activity);
            header.setEnableLastTime(false);
            refreshLayout.setRefreshHeader(header);
            refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
            // Marks the footer as having no more data, so only pull-down refresh is active.
            refreshLayout.setNoMoreData(true);
            // The listener is told first, then the repository refresh starts; the emitted result
            // is not used, so the shown list changes only through reloadConversations or the event
            // handlers.
            refreshLayout.setOnRefreshListener(layout -> {
                if (refreshListener != null){
                    refreshListener.onRefresh(this);
                }
                MoLiaoRepository
                        .getInstance()
                        .refreshConversations()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(result -> {
                            layout.finishRefreshWithNoMoreData();
                        }, error -> {
                            // No delay, failure state, and the no-more-data state kept.
                            layout.finishRefresh(0, false, true);//传入false表示刷新失败
                            CentralHub.getService(IToast.class).toastThrowable(error);
                        });
            });
        }

        mAdapter = new MyBaseQuickAdapter<MoLiaoConversation, BaseViewHolder>(R.layout.app_item_message) {

        };
        // cl_content takes both taps and long presses; tv_top and tv_delete are registered for
        // taps only.
        mAdapter.addChildLongClickViewIds(R.id.cl_content);
        mAdapter.addChildClickViewIds(R.id.cl_content,R.id.tv_top,R.id.tv_delete);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Pinning flips the current isTop; an item with no C2C part is treated as a group and
            // must then have a non-null group.
            if (view.getId() == R.id.tv_top) {
                MoLiaoConversation item = (MoLiaoConversation) adapter.getItem(position);
                if (item.getC2c() != null) {
                    modifyC2CConversationTop(item.getC2c().getUser().getUserId(), !item.isTop());
                } else {

                    modifyGroupConversationTop(item.getGroup().getGroupId(), !item.isTop());
                }

            } else if (view.getId() == R.id.tv_delete) {
                MoLiaoConversation item = (MoLiaoConversation) adapter.getItem(position);
                // Delete acts only on one-to-one conversations; group items are ignored here.
                if (item.getC2c() != null) {
                    deleteC2CConversation(item.getC2c().getUser().getUserId());
                }
            } else if (view.getId() == R.id.cl_content) {
                MoLiaoConversation item = (MoLiaoConversation) adapter.getItem(position);
                // One-to-one chats open by user id; groups open by group id and name.
                if (item.getC2c() != null) {
                    RouterImpl.getInstance().toPrivateChat(activity, item.getC2c().getUser().getUserId(), false);
                } else {
                    RouterImpl.getInstance().toFamilyChatActivity(activity, item.getGroup().getGroupId(), item.getGroup().getName());
                }
            }
        });
        // Gives the adapter the item comparison it diffs with whenever setDiffNewData supplies a
        // new list.
        mAdapter.setDiffCallback(new ConversationListDiffCallback());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // Returning true consumes the long press even when no popup is shown, as for group items.
        mAdapter.setOnItemChildLongClickListener((adapter, view, position) -> {
            MoLiaoConversation item = (MoLiaoConversation) adapter.getItem(position);
            if (item.getC2c() != null){
                showMorePop(view,item);
            }
            return true;
        });


        //注册消息监听
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            // Events sent while paused are missed because the helper is unregistered then, so each
            // resume first reloads a fresh snapshot and only then registers again.
            if (event == Lifecycle.Event.ON_RESUME) {

                reloadConversations();
                MoLiaoRepository.getInstance().getEventBus().register(this);
            } else if(event == Lifecycle.Event.ON_PAUSE){
                MoLiaoRepository.getInstance().getEventBus().unregister(this);
            }

        });
    }


    /**
     * Builds a popup whose actions mirror the pin and delete buttons and dismisses it after either
     * action; a null item shows nothing.
     */
    private void showMorePop(View view, MoLiaoConversation item) {
        if (item == null) {
            return;
        }
        MsgOptPopup reportSharePopup = new MsgOptPopup(view.getContext());
        reportSharePopup.setIsTop(item.isTop());
        reportSharePopup.setListener(new MsgOptPopup.MsgOptListener() {
            @Override
            public void clickTop() {
                // Pins or unpins by the isTop value the item had when the popup was built.
                if (item.getC2c() != null) {
                    modifyC2CConversationTop(item.getC2c().getUser().getUserId(), !item.isTop());
                }else {
                    modifyGroupConversationTop(item.getGroup().getGroupId(), !item.isTop());
                }
                reportSharePopup.dismiss();
            }

            @Override
            public void clickDelete() {
                // Only one-to-one conversations can be deleted; any other item is logged as JSON
                // instead.
                if (item!=null&&item.getC2c() != null) {
                    deleteC2CConversation(item.getC2c().getUser().getUserId());
                }else {
                    //这里正常应该走不了
                    Log.d("有问题", "对象:"+JSON.toJSONString(item));
                }

                Log.d("点击", "点击了删除~");

                reportSharePopup.dismiss();
            }
        });
        // Only the vertical window position is used: the popup's x is half the view's width and
        // its y is the view's top plus 20, so a view at y 300 and 1080 wide gives (540, 320).
        int[] location = new int[2];


        view.getLocationInWindow(location);
        int l = location[0];
        int t = location[1];



        int w = view.getWidth() / 2;
        reportSharePopup.showPopupWindow(w, t + 20);

    }



    public MyBaseQuickAdapter<MoLiaoConversation, BaseViewHolder> getAdapter() {
        return mAdapter;
    }

    /**
     * Reads the repository's current list for this type synchronously and hands it to the adapter,
     * which diffs it against what is shown.
     */
    public void reloadConversations() {
        List<MoLiaoConversation> results;
        switch (type) {
            case 1:
                results = MoLiaoRepository.getInstance().getGreetConversations();
                break;
            case 2:
                results = MoLiaoRepository.getInstance().getIntimacyConversations();
                break;
            case 3:
                results = MoLiaoRepository.getInstance().getCustomConversations();
                break;
            case 0:
            default:
                results = MoLiaoRepository.getInstance().getConversations();

        }
        mAdapter.setDiffNewData(mFilterListener != null ? mFilterListener.filter(this, results) : results);
    }

    /**
     * Success values are discarded; any error is shown as a toast, and the subscription ends at
     * the owner's ON_DESTROY.
     */
    private void deleteC2CConversation(long userId) {
        MoLiaoRepository.getInstance()
                .deleteC2CConversation(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
    }


    /**
     * Same pattern as delete, for a one-to-one conversation's pinned flag.
     */
    private void modifyC2CConversationTop(long userId, boolean top) {
        MoLiaoRepository.getInstance()
                .modifyC2CConversationTop(userId, top)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Same pattern, keyed by group id instead of user id.
     */
    private void modifyGroupConversationTop(long groupId, boolean top) {
        MoLiaoRepository.getInstance()
                .modifyGroupConversationTop(groupId, top)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
    }


    /**
     * MAIN thread mode delivers on the main thread, which the adapter update needs; only the type
     * 0 helper takes this data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationsChanged(ConversationsChangedEvent event) {

        if (type==0){
            mAdapter.setDiffNewData(mFilterListener != null ? mFilterListener.filter(this, event.getData()) : event.getData());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGreetConversationsChanged(GreetConversationsChangedEvent event) {
        if (type==1){
            mAdapter.setDiffNewData(mFilterListener != null ? mFilterListener.filter(this, event.getData()) : event.getData());
        }
        // A type 2 helper does not show greet data but lets its filter react to the change, for
        // example by reloading.
        if (type==2&&mFilterListener!=null){
            mFilterListener.onChange();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomConversationsChanged(CustomConversationsChangedEvent event) {
        // The repository flag is set on every delivery, whatever this helper's type.
        MoLiaoRepository.getInstance().setCustomConversationsChanged(true);


        if (type==3){
            mAdapter.setDiffNewData(mFilterListener != null ? mFilterListener.filter(this, event.getData()) : event.getData());
        }

        // As with greet changes, a type 2 helper is only notified through onChange.
        if (type==2&&mFilterListener!=null){
            mFilterListener.onChange();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIntimacyConversationsChanged(IntimacyConversationsChangedEvent event) {
        // Only the type 2 helper replaces its list from this event.
        if (type==2){
            mAdapter.setDiffNewData(mFilterListener != null ? mFilterListener.filter(this, event.getData()) : event.getData());
        }

    }


    /**
     * Items count as the same when their conversation ids are equal, and getConversationId must be
     * non-null on the old item.
     */
    public static class ConversationListDiffCallback extends DiffUtil.ItemCallback<MoLiaoConversation> {
        @Override
        public boolean areItemsTheSame(@NonNull MoLiaoConversation oldItem, @NonNull MoLiaoConversation newItem) {
            return oldItem.getConversationId().equals(newItem.getConversationId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull MoLiaoConversation oldItem, @NonNull MoLiaoConversation newItem) {
            // A row is redrawn when any shown field differs: unread count, pin state, time, brief,
            // plus either the user and C2C fields or the group fields.
            return oldItem.getUnreadNum() == newItem.getUnreadNum() &&
                    oldItem.isTop() == newItem.isTop() &&
                    Objects.equals(oldItem.getTime(), newItem.getTime()) &&
                    Objects.equals(oldItem.getBrief(), newItem.getBrief()) &&
                    (oldItem.getC2c() != null ? (Objects.equals(oldItem.getC2c().getUser().getPortrait(), newItem.getC2c().getUser().getPortrait()) &&
                            Objects.equals(oldItem.getC2c().getUser().getShowName(), newItem.getC2c().getUser().getShowName()) &&
                            Objects.equals(oldItem.getC2c().getLocation(), newItem.getC2c().getLocation()) &&
                            oldItem.getC2c().isOnline() == newItem.getC2c().isOnline() &&
                            Objects.equals(oldItem.getC2c().getIntimacy(), newItem.getC2c().getIntimacy()))
                            : (oldItem.getGroup().getLevel() == newItem.getGroup().getLevel() &&
                            oldItem.getGroup().isAtMine() == newItem.getGroup().isAtMine() &&
                            Objects.equals(oldItem.getGroup().getName(), newItem.getGroup().getName()) &&
                            Objects.equals(oldItem.getGroup().getAvatar(), newItem.getGroup().getAvatar())));
        }
    }


    /**
     * Called on each pull-to-refresh before the repository refresh starts.
     */
    public interface RefreshListener {
        void onRefresh(MessageListHelper helper);
    }

    /**
     * filter gets every list before display and returns what the adapter shows; onChange defaults
     * to doing nothing.
     */
    public interface FilterListener {
        List<MoLiaoConversation> filter(MessageListHelper helper, List<MoLiaoConversation> conversations);

        default void onChange() {
        }
    }

    /**
     * Callback that takes a lifecycle owner and returns nothing.
     */
    public interface CustomChangeListener {
        void onCustomChange(LifecycleOwner owner);
    }


}
