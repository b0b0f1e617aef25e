/*
 * Bridges two repository event buses to a Listener for the newest-moments list. DynamicFragment
 * uses it with its MomentAdapter, bound to the fragment's view lifecycle. The registrations made
 * in the constructor therefore last only as long as that view. Each subscriber method maps one
 * event to one Listener call on the main thread, counting comment and reply events as a delta of
 * +1 or -1.
 */
package com.evdarex.sliao.ui.dynamic.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evdarex.datacenter.event.CommentCreatedEvent;
import com.evdarex.datacenter.event.CommentDeletedEvent;
import com.evdarex.datacenter.event.HeartbeatEvent;
import com.evdarex.datacenter.event.MomentDeletedEvent;
import com.evdarex.datacenter.event.MomentLikeEvent;
import com.evdarex.datacenter.event.ReplyCreatedEvent;
import com.evdarex.datacenter.event.ReplyDeletedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.MomentsRepository;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps a list of the newest moments in step with what happens elsewhere.
 * While its owner lives it hears the moment changes and tells the list which moment changed and
 * how: deleted, liked or unliked, a comment or reply added (+1) or removed (-1), a heartbeat
 * sent to a user.
 */
public class DynamicListNewHelper implements LifecycleEventObserver {
    private final Listener mListener;

    /**
     * The owner must not be destroyed yet: an observer added after ON_DESTROY never receives it,
     * and the helper would stay on both buses.
     */
    public DynamicListNewHelper(@NonNull LifecycleOwner owner, @NonNull Listener listener) {
        mListener = listener;
        MomentsRepository.getInstance().getEventBus().register(this);
        MoLiaoRepository.getInstance().getEventBus().register(this);
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Other lifecycle events are ignored; only the owner's end removes the bus registrations.
        if (event == Lifecycle.Event.ON_DESTROY) {
            MomentsRepository.getInstance().getEventBus().unregister(this);
            MoLiaoRepository.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentDeleted(MomentDeletedEvent event) {
        mListener.onMomentDeleted(event.getMomentId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentLike(MomentLikeEvent event) {
        mListener.onMomentLikeChanged(event.getMomentId(), event.getLike());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentCreated(CommentCreatedEvent event) {
        // Comment and reply events share the same counter, so both kinds move the moment's comment
        // number by 1 up or down.
        mListener.onCommentNumChanged(event.getMomentId(), 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentDeleted(CommentDeletedEvent event) {
        mListener.onCommentNumChanged(event.getMomentId(), -1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyCreated(ReplyCreatedEvent event) {
        mListener.onCommentNumChanged(event.getMomentId(), 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyDeleted(ReplyDeletedEvent event) {
        mListener.onCommentNumChanged(event.getMomentId(), -1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartbeat(HeartbeatEvent event) {
        mListener.onHeartbeat(event.getUserId());
    }

    /**
     * Implementations receive ids taken directly from events, which may not match any row they
     * hold.
     */
    public interface Listener {
        void onMomentDeleted(long momentId);

        void onMomentLikeChanged(long momentId, boolean like);

        void onCommentNumChanged(long momentId, int delta);

        void onHeartbeat(long userId);
    }
}
