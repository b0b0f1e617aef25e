/*
 * Keeps the messages of every user in this process in V2TIMManager's shared store, always under
 * its LOCK. Messages get a new ID and the logged-in user as sender when created. Sending and
 * inserting fill in sender, receiver, group and time, then store one copy per user. Reading,
 * deleting, marking as read and receive options act only on the logged-in user's conversations,
 * keyed "c2c_" plus the peer or "group_" plus the group ID.
 */
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tencent.imsdk.v2.V2TIMManager.LOCK;

// Stand-in for the IM SDK's message manager: creating, sending, inserting, deleting and reading
// messages, history, and receive options, over the in-process store of V2TIMManager.
public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> mListeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        mListeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        mListeners.remove(listener);
    }

    void notifyNewMessage(V2TIMMessage message) {
        for (V2TIMAdvancedMsgListener listener : mListeners) {
            V2TIMManager.post(() -> listener.onRecvNewMessage(message));
        }
    }

    public V2TIMMessage createTextMessage(String text) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, new V2TIMTextElem(text), null, null, null);
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, null, new V2TIMCustomElem(data), null, null);
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, null, null, new V2TIMImageElem(imagePath), null);
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, null, null, null, new V2TIMSoundElem(soundPath, duration));
    }

    private V2TIMMessage create(int elemType, V2TIMTextElem text, V2TIMCustomElem custom, V2TIMImageElem image, V2TIMSoundElem sound) {
        synchronized (LOCK) {
            return new V2TIMMessage(V2TIMManager.nextId(), V2TIMManager.sLoginUser, elemType, text, custom, image, sound);
        }
    }

    /**
     * Sends to a user (receiver) or to a group (groupID) as the logged-in user. The message is kept in
     * the sender's storage and a copy reaches each receiver, unless the receiver chose not to receive
     * it. A message for online users only is not stored, and nobody else is online in this process.
     * A failed message may be sent again.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        // The priority and offlinePushInfo arguments are ignored and onProgress is never called
        // here, unlike the SDK, which uploads image and sound files with progress reports and uses
        // the push info for offline notifications. Delivery here is an immediate store into each
        // receiver's conversation, with no network.
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            boolean isGroup = !TextUtils.isEmpty(groupID);
            V2TIMManager.Group group = isGroup ? V2TIMManager.sGroups.get(groupID) : null;
            int code = 0;
            String desc = null;
            if (self == null) {
                code = V2TIMManager.ERR_NOT_LOGGED_IN;
                desc = "not logged in";
            } else if (!isGroup && TextUtils.isEmpty(receiver)) {
                code = V2TIMManager.ERR_INVALID_PARAMETERS;
                desc = "no receiver";
            } else if (isGroup && (group == null || !group.members.contains(self))) {
                code = V2TIMManager.ERR_NOT_GROUP_MEMBER;
                desc = "not a group member";
            }
            if (code != 0) {
                message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                V2TIMManager.error(callback, code, desc);
                return message.msgID;
            }
            message.sender = self;
            message.receiver = isGroup ? null : receiver;
            message.groupID = isGroup ? groupID : null;
            message.timestamp = System.currentTimeMillis() / 1000;
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            // With onlineUserOnly set, this stub delivers the message to nobody and stores it
            // nowhere. The SDK still delivers such a message to receivers who are online.
            if (!onlineUserOnly) {
                V2TIMManager.store(self, message, false);
                List<String> receivers = new ArrayList<>();
                if (isGroup) {
                    receivers.addAll(group.members);
                } else {
                    receivers.add(receiver);
                }
                receivers.remove(self);
                for (String user : receivers) {
                    String conversationID = (isGroup ? "group_" + groupID : "c2c_" + self);
                    if (V2TIMManager.recvOpt(user, conversationID) != V2TIMMessage.V2TIM_NOT_RECEIVE_MESSAGE) {
                        V2TIMManager.store(user, message.copy(), true);
                    }
                }
            }
            V2TIMManager.success(callback, message);
            return message.msgID;
        }
    }

    /**
     * The IM service's server side: a custom message that the app's server sends in a user's name
     * (gift and call records), stored for both users as if the sender had sent it.
     */
    public static void sendFromServer(String sender, String receiver, byte[] data) {
        // The SDK's message manager has no such method; there, messages sent in a user's name by a
        // server come through the IM service's server API. Here they are written straight into
        // both users' storage.
        synchronized (LOCK) {
            V2TIMMessage message = new V2TIMMessage(V2TIMManager.nextId(), sender, V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, null,
                    new V2TIMCustomElem(data), null, null);
            message.receiver = receiver;
            message.timestamp = System.currentTimeMillis() / 1000;
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            V2TIMManager.store(sender, message, false);
            V2TIMManager.store(receiver, message.copy(), true);
        }
    }

    public String insertC2CMessageToLocalStorage(V2TIMMessage message, String userID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        return insert(message, userID, null, sender, callback);
    }

    public String insertGroupMessageToLocalStorage(V2TIMMessage message, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        return insert(message, null, groupID, sender, callback);
    }

    /**
     * Puts a message into the logged-in user's storage only (its conversation is made if missing);
     * it is not sent and does not count as unread.
     */
    private String insert(V2TIMMessage message, String userID, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            if (self == null) {
                V2TIMManager.error(callback, V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return message.msgID;
            }
            if (TextUtils.isEmpty(userID) && TextUtils.isEmpty(groupID) || TextUtils.isEmpty(sender)) {
                V2TIMManager.error(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "no conversation or sender");
                return message.msgID;
            }
            message.sender = sender;
            message.groupID = groupID;
            message.receiver = groupID != null ? null : (sender.equals(self) ? userID : self);
            message.timestamp = System.currentTimeMillis() / 1000;
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_IMPORTED;
            V2TIMManager.store(self, message, false);
            V2TIMManager.success(callback, message);
            return message.msgID;
        }
    }

    /**
     * Removes the message from the logged-in user's storage; its conversation stays.
     */
    public void deleteMessageFromLocalStorage(V2TIMMessage message, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            V2TIMManager.Conversation conversation = self == null ? null : V2TIMManager.conversationOf(self, message, false);
            if (conversation != null) {
                for (int i = 0; i < conversation.messages.size(); i++) {
                    if (conversation.messages.get(i).msgID.equals(message.msgID)) {
                        // The unread messages are the last ones of the conversation
                        if (i >= conversation.messages.size() - conversation.unread) {
                            conversation.unread--;
                        }
                        conversation.messages.remove(i);
                        V2TIMManager.changed(self, conversation);
                        break;
                    }
                }
            }
            V2TIMManager.success(callback);
        }
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markAsRead("c2c_" + userID, callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markAsRead("group_" + groupID, callback);
    }

    private void markAsRead(String conversationID, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            if (self == null) {
                V2TIMManager.error(callback, V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            V2TIMManager.Conversation conversation = V2TIMManager.findConversation(self, conversationID);
            if (conversation != null && conversation.unread > 0) {
                conversation.unread = 0;
                V2TIMManager.changed(self, conversation);
            }
            V2TIMManager.success(callback);
        }
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("c2c_" + userID, count, lastMsg, callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("group_" + groupID, count, lastMsg, callback);
    }

    /**
     * Up to count messages older than lastMsg (or the newest ones when it is null), newest first.
     */
    private void history(String conversationID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            if (self == null) {
                V2TIMManager.error(callback, V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            V2TIMManager.Conversation conversation = V2TIMManager.findConversation(self, conversationID);
            List<V2TIMMessage> result = new ArrayList<>();
            if (conversation != null) {
                int end = conversation.messages.size();
                if (lastMsg != null) {
                    for (int i = 0; i < conversation.messages.size(); i++) {
                        if (conversation.messages.get(i).msgID.equals(lastMsg.msgID)) {
                            end = i;
                        }
                    }
                }
                for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                    result.add(conversation.messages.get(i));
                }
            }
            V2TIMManager.success(callback, result);
        }
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            if (self == null) {
                V2TIMManager.error(callback, V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<V2TIMReceiveMessageOptInfo> result = new ArrayList<>();
            for (String userID : userIDList) {
                result.add(new V2TIMReceiveMessageOptInfo(V2TIMManager.recvOpt(self, "c2c_" + userID)));
            }
            V2TIMManager.success(callback, result);
        }
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        List<String> conversationIDs = new ArrayList<>();
        for (String userID : userIDList) {
            conversationIDs.add("c2c_" + userID);
        }
        setRecvOpt(conversationIDs, opt, callback);
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        List<String> conversationIDs = new ArrayList<>();
        conversationIDs.add("group_" + groupID);
        setRecvOpt(conversationIDs, opt, callback);
    }

    private void setRecvOpt(List<String> conversationIDs, int opt, V2TIMCallback callback) {
        synchronized (LOCK) {
            String self = V2TIMManager.sLoginUser;
            if (self == null) {
                V2TIMManager.error(callback, V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Map<String, Integer> opts = V2TIMManager.sRecvOpts.computeIfAbsent(self, k -> new HashMap<>());
            for (String conversationID : conversationIDs) {
                opts.put(conversationID, opt);
                V2TIMManager.Conversation conversation = V2TIMManager.findConversation(self, conversationID);
                if (conversation != null) {
                    V2TIMManager.changed(self, conversation);
                }
            }
            V2TIMManager.success(callback);
        }
    }
}
