package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the IM SDK's entry point. No IM cloud can be had here, so this class is the IM service
// itself: one in-memory store for the whole process holding every user's conversations, groups and
// receive options. One user is logged in at a time (a login replaces the previous one). A message
// sent to a user who is not logged in waits, and reaches that user's listeners at the next login.
// Every callback and listener event is posted to the main looper, as the SDK delivers them.
public class V2TIMManager {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_GROUP_MEMBER = 10007;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_ALREADY_GROUP_MEMBER = 10013;

    static final Object LOCK = new Object();
    static String sLoginUser;
    // user id -> conversation id -> conversation
    static final Map<String, Map<String, Conversation>> sConversations = new HashMap<>();
    static final Map<String, Group> sGroups = new HashMap<>();
    // user id -> conversation id -> receive option, for peers and groups alike
    static final Map<String, Map<String, Integer>> sRecvOpts = new HashMap<>();
    // user id -> messages that reached the user while logged out
    private static final Map<String, List<V2TIMMessage>> sPending = new HashMap<>();
    private static long sSeq;

    private static final V2TIMManager sInstance = new V2TIMManager();
    private static final V2TIMConversationManager sConversationManager = new V2TIMConversationManager();
    private static final V2TIMMessageManager sMessageManager = new V2TIMMessageManager();
    private static final V2TIMGroupManager sGroupManager = new V2TIMGroupManager();
    private final List<V2TIMGroupListener> mGroupListeners = new CopyOnWriteArrayList<>();

    public static V2TIMManager getInstance() {
        return sInstance;
    }

    public static V2TIMConversationManager getConversationManager() {
        return sConversationManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return sMessageManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return sGroupManager;
    }

    /**
     * Any non-empty user id may log in; the signature is not checked. Messages that arrived while the
     * user was away are then delivered to the message listeners, and their conversations reported
     * as changed.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        synchronized (LOCK) {
            if (TextUtils.isEmpty(userID)) {
                error(callback, ERR_INVALID_PARAMETERS, "user id is empty");
                return;
            }
            sLoginUser = userID;
            success(callback);
            List<V2TIMMessage> pending = sPending.remove(userID);
            if (pending == null) {
                return;
            }
            Set<Conversation> changed = new LinkedHashSet<>();
            for (V2TIMMessage message : pending) {
                sMessageManager.notifyNewMessage(message);
                changed.add(conversationOf(userID, message, false));
            }
            changed.remove(null);
            List<V2TIMConversation> list = new ArrayList<>();
            for (Conversation conversation : changed) {
                list.add(conversation.snapshot(userID));
            }
            sConversationManager.notifyChanged(list, false);
        }
    }

    public void logout(V2TIMCallback callback) {
        synchronized (LOCK) {
            sLoginUser = null;
        }
        success(callback);
    }

    public String getLoginUser() {
        return sLoginUser;
    }

    /**
     * Groups are made by the server in the real service; here the first join of an unknown id makes
     * a chat room (the server's own groups are public ones). Joining again fails with the "already
     * a member" code.
     */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = sLoginUser;
            if (self == null) {
                error(callback, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (TextUtils.isEmpty(groupID)) {
                error(callback, ERR_INVALID_PARAMETERS, "group id is empty");
                return;
            }
            Group group = sGroups.computeIfAbsent(groupID, id -> new Group(Group.CHAT_ROOM));
            if (!group.members.add(self)) {
                error(callback, ERR_ALREADY_GROUP_MEMBER, "already a group member");
                return;
            }
            success(callback);
            List<V2TIMGroupMemberInfo> members = Collections.singletonList(new V2TIMGroupMemberInfo(self));
            for (V2TIMGroupListener listener : mGroupListeners) {
                post(() -> listener.onMemberEnter(groupID, members));
            }
        }
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        mGroupListeners.add(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        mGroupListeners.remove(listener);
    }

    static String nextId() {
        return "msg_" + (++sSeq);
    }

    static long nextOrder() {
        return ++sSeq;
    }

    /**
     * The owner's conversation a message belongs to, made when asked for.
     */
    static Conversation conversationOf(String owner, V2TIMMessage message, boolean create) {
        boolean isGroup = message.groupID != null;
        String peer = isGroup ? message.groupID : (owner.equals(message.sender) ? message.receiver : message.sender);
        Map<String, Conversation> map = sConversations.computeIfAbsent(owner, k -> new HashMap<>());
        String id = (isGroup ? "group_" : "c2c_") + peer;
        Conversation conversation = map.get(id);
        if (conversation == null && create) {
            conversation = new Conversation(id, isGroup ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C, peer);
            map.put(id, conversation);
        }
        return conversation;
    }

    static Conversation findConversation(String owner, String conversationID) {
        Map<String, Conversation> map = sConversations.get(owner);
        return map == null ? null : map.get(conversationID);
    }

    static int recvOpt(String owner, String conversationID) {
        Map<String, Integer> opts = sRecvOpts.get(owner);
        Integer opt = opts == null ? null : opts.get(conversationID);
        return opt == null ? V2TIMMessage.V2TIM_RECEIVE_MESSAGE : opt;
    }

    /**
     * Stores a message in the owner's storage. An incoming message counts as unread; one that waits
     * for a logged-out owner is kept for delivery at login.
     */
    static void store(String owner, V2TIMMessage message, boolean incoming) {
        Conversation conversation = conversationOf(owner, message, false);
        boolean created = conversation == null;
        if (created) {
            conversation = conversationOf(owner, message, true);
        }
        if (!conversation.messages.contains(message)) {
            conversation.messages.add(message);
        }
        if (incoming) {
            conversation.unread++;
        }
        conversation.order = nextOrder();
        if (owner.equals(sLoginUser)) {
            sConversationManager.notifyChanged(Collections.singletonList(conversation.snapshot(owner)), created);
            if (incoming) {
                sMessageManager.notifyNewMessage(message);
            }
        } else if (incoming) {
            sPending.computeIfAbsent(owner, k -> new ArrayList<>()).add(message);
        }
    }

    static void changed(String owner, Conversation conversation) {
        if (owner.equals(sLoginUser)) {
            sConversationManager.notifyChanged(Collections.singletonList(conversation.snapshot(owner)), false);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void success(V2TIMCallback callback) {
        if (callback != null) {
            post(callback::onSuccess);
        }
    }

    static void error(V2TIMCallback callback, int code, String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }

    static <T> void success(V2TIMValueCallback<T> callback, T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    static void error(V2TIMValueCallback<?> callback, int code, String desc) {
        if (callback != null) {
            post(() -> callback.onError(code, desc));
        }
    }

    static class Conversation {
        final String id;
        final int type;
        // user id of the peer, or group id
        final String peer;
        final List<V2TIMMessage> messages = new ArrayList<>();
        int unread;
        boolean pinned;
        long order;

        Conversation(String id, int type, String peer) {
            this.id = id;
            this.type = type;
            this.peer = peer;
        }

        V2TIMConversation snapshot(String owner) {
            boolean isGroup = type == V2TIMConversation.V2TIM_GROUP;
            return new V2TIMConversation(id, type, isGroup ? null : peer, isGroup ? peer : null,
                    isGroup ? sGroups.get(peer).type : null,
                    messages.isEmpty() ? null : messages.get(messages.size() - 1),
                    unread, recvOpt(owner, id), pinned);
        }
    }

    static class Group {
        static final String PUBLIC = "Public";
        static final String CHAT_ROOM = "AVChatRoom";

        final String type;
        final Set<String> members = new LinkedHashSet<>();

        Group(String type) {
            this.type = type;
        }
    }
}
