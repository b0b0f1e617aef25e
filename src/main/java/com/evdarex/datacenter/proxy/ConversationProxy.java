/*
 * Lazily created singleton storing per-conversation flags in the preferences file
 * proxy_conversation, keyed by a prefix plus the conversation id. Both reads and writes are
 * wrapped in RxJava Singles, so preferences are not touched until subscription, and then on
 * whatever scheduler the caller chooses.
 */
package com.evdarex.datacenter.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.evdarex.core.Optional;

import io.reactivex.Single;

/**
 * Local flags of IM conversations, by conversation id.
 */
public class ConversationProxy {
    private static final String KEY_VIDEO_TIP_CLOSED = "video_tip_closed_";
    private static volatile ConversationProxy sInstance;

    private final SharedPreferences mPreferences = Utils.getApp().getSharedPreferences("proxy_conversation", Context.MODE_PRIVATE);

    private ConversationProxy() {
    }

    public static ConversationProxy getInstance() {
        if (sInstance == null) {
            synchronized (ConversationProxy.class) {
                if (sInstance == null) {
                    sInstance = new ConversationProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Empty when nothing was stored for the conversation.
     */
    public Single<Optional<ConversationInfo>> getById(String conversationId) {
        return Single.fromCallable(() -> {
            String key = KEY_VIDEO_TIP_CLOSED + conversationId;
            // contains tells a never-stored flag apart from a stored false: a conversation with no
            // key gives an empty Optional rather than an info holding false.
            if (!mPreferences.contains(key)) {
                return Optional.<ConversationInfo>empty();
            }
            return Optional.of(new ConversationInfo(mPreferences.getBoolean(key, false)));
        });
    }

    public Single<Boolean> setVideoTipClosed(String conversationId, boolean closed) {
        return Single.fromCallable(() -> {
            // apply queues the disk write, so the Single emits true without waiting for it, and it
            // does so on every subscription.
            mPreferences.edit().putBoolean(KEY_VIDEO_TIP_CLOSED + conversationId, closed).apply();
            return true;
        });
    }

    /**
     * Immutable snapshot of a conversation's flags as they were at read time.
     */
    public static class ConversationInfo {
        private final boolean videoTipClosed;

        public ConversationInfo(boolean videoTipClosed) {
            this.videoTipClosed = videoTipClosed;
        }

        public boolean isVideoTipClosed() {
            return videoTipClosed;
        }
    }
}
