/*
 * Answers conversation queries and changes from V2TIMManager's shared store while holding its
 * LOCK, and reports results and listener events by posting them to the main looper.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tencent.imsdk.v2.V2TIMManager.LOCK;

// Stand-in for the IM SDK's conversation manager over the in-process store of V2TIMManager: the
// logged-in user's conversations, pinned ones first, then the most recently active.
public class V2TIMConversationManager {
    private final List<V2TIMConversationListener> mListeners = new CopyOnWriteArrayList<>();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        mListeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        mListeners.remove(listener);
    }

    void notifyChanged(List<V2TIMConversation> conversations, boolean created) {
        if (conversations.isEmpty()) {
            return;
        }
        for (V2TIMConversationListener listener : mListeners) {
            V2TIMManager.post(() -> {
                if (created) {
                    listener.onNewConversation(conversations);
                } else {
                    listener.onConversationChanged(conversations);
                }
            });
        }
    }

    /**
     * nextSeq is the index to start from, 0 for the first page.
     */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            if (self == null) {
                V2TIMManager.error(callback, V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Map<String, V2TIMManager.Conversation> map = V2TIMManager.sConversations.get(self);
            List<V2TIMManager.Conversation> all = map == null ? new ArrayList<>() : new ArrayList<>(map.values());
            all.sort((o1, o2) -> o1.pinned != o2.pinned ? (o1.pinned ? -1 : 1) : Long.compare(o2.order, o1.order));
            List<V2TIMConversation> page = new ArrayList<>();
            // nextSeq is used here as a plain index into the sorted list; in the IM SDK it is the
            // cursor that the previous page's result returns.
            for (long i = nextSeq; i < all.size() && page.size() < count; i++) {
                page.add(all.get((int) i).snapshot(self));
            }
            V2TIMManager.success(callback, new V2TIMConversationResult(page));
        }
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            V2TIMManager.Conversation conversation = self == null ? null : V2TIMManager.findConversation(self, conversationID);
            if (conversation == null) {
                V2TIMManager.error(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "no such conversation");
                return;
            }
            V2TIMManager.success(callback, conversation.snapshot(self));
        }
    }

    /**
     * Removes the conversation and its messages from the logged-in user's storage.
     */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            if (self == null) {
                V2TIMManager.error(callback, V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Map<String, V2TIMManager.Conversation> map = V2TIMManager.sConversations.get(self);
            if (map != null) {
                map.remove(conversationID);
            }
            V2TIMManager.success(callback);
        }
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            V2TIMManager.Conversation conversation = self == null ? null : V2TIMManager.findConversation(self, conversationID);
            if (conversation == null) {
                V2TIMManager.error(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "no such conversation");
                return;
            }
            if (conversation.pinned != isPinned) {
                conversation.pinned = isPinned;
                V2TIMManager.changed(self, conversation);
            }
            V2TIMManager.success(callback);
        }
    }
}
