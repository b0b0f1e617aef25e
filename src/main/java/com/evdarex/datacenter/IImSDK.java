/*
 * Abstract base for an instant-messaging layer built on the V2TIM types. Subclasses implement
 * sending, local storage, read marking and message inspection, and they report SDK events by
 * calling the protected notify methods. Those methods fan each event out to the listeners
 * registered through addListener and removeListener, with one interface callback per notify
 * method. Listeners may implement the full interface or extend the adapter, whose methods all do
 * nothing. isGreetMessage builds on the subclass's resolveMessageCustomType.
 */
package com.evdarex.datacenter;

import com.evdarex.datacenter.notify.Constants;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class IImSDK {
    /**
     * Holds listeners in registration order, which is also the dispatch order; the list has no
     * locking of its own.
     */
    private final List<IMSDKEventListener> mListeners = new ArrayList<>();

    /**
     * There is no null or duplicate check, so adding the same listener twice makes it receive
     * every event twice.
     */
    public final void addListener(IMSDKEventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Removes only the first equal entry, and does nothing if the listener is absent.
     */
    public final void removeListener(IMSDKEventListener listener) {
        mListeners.remove(listener);
    }

    public abstract V2TIMOfflinePushInfo generateOfflinePushInfo(String uidOrGid, boolean isGroup, V2TIMMessage msg, String content);

    public abstract CharSequence resolveMessageBrief(V2TIMMessage msg);

    /**
     * A greeting is a message whose custom type is a greeting type:
     * {@link Constants#TYPE_MO_LIAO_IM_GREETING_TEXT}, {@link Constants#TYPE_MO_LIAO_IM_GREETING_AUDIO}
     * or {@link Constants#TYPE_MO_LIAO_IM_GREETING_IMAGE}. A null type is never a greeting.
     */
    public final boolean isGreetMessage(V2TIMMessage msg) {
        // The type comes from the subclass's resolveMessageCustomType, so what counts as a
        // greeting depends on how that override reads the message.
        Integer type = IImSDK.this.resolveMessageCustomType(msg);
        return type != null && (type == Constants.TYPE_MO_LIAO_IM_GREETING_TEXT || type == Constants.TYPE_MO_LIAO_IM_GREETING_AUDIO || type == Constants.TYPE_MO_LIAO_IM_GREETING_IMAGE);
    }

    public abstract Integer resolveMessageCustomType(V2TIMMessage msg);

    public abstract boolean isNotCareMessage(V2TIMMessage msg);

    /**
     * Both insert methods report the stored message through the callback, and what the returned
     * String holds is left to the subclass.
     */
    public abstract String insertC2CMessageToLocalStorage(V2TIMMessage msg, String userID, String sender, V2TIMValueCallback<V2TIMMessage> callback);

    public abstract String insertGroupMessageToLocalStorage(V2TIMMessage msg, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback);

    public abstract void deleteMessageFromLocalStorage(V2TIMMessage msg, V2TIMCallback callback);

    /**
     * Takes both userID and groupID; how the target is picked from them, and what the returned
     * String holds, are decided by the implementation.
     */
    public abstract String sendMessage(V2TIMMessage msg, String userID, String groupID, int priority, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback);

    public abstract void markC2CMessageAsRead(String userID, V2TIMCallback callback);

    public abstract void markGroupMessageAsRead(String groupID, V2TIMCallback callback);

    /**
     * Has fifteen callbacks, and each one is fired only by its matching notify method below.
     */
    public interface IMSDKEventListener {
        void onMessageReceived(V2TIMMessage message);

        void onMessageInserted(V2TIMMessage message);

        void onMessageSend(V2TIMMessage message, boolean retry, String oldMessageId);

        void onRefreshConversation(List<V2TIMConversation> conversationList);

        void onReceiveGroupJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason);

        void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList);

        void onKickOffFromGroup(String groupID);

        void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser);

        void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList);

        void onFriendListAdded(List<V2TIMFriendInfo> users);

        void onFriendListDeleted(List<String> userList);

        void onBlackListAdd(List<V2TIMFriendInfo> infoList);

        void onBlackListDeleted(List<String> userList);

        void onGroupMessageReaded(String groupID);

        void onC2CMessageReaded(String userID);
    }

    /**
     * Every method has an empty body, so a named or anonymous subclass overrides only the events
     * it needs; being abstract, the class cannot be instantiated directly.
     */
    public abstract static class IMSDKEventListenerAdapter implements IMSDKEventListener {
        @Override
        public void onMessageReceived(V2TIMMessage message) {

        }

        @Override
        public void onMessageInserted(V2TIMMessage message) {

        }

        @Override
        public void onMessageSend(V2TIMMessage message, boolean retry, String oldMessageId) {

        }

        @Override
        public void onRefreshConversation(List<V2TIMConversation> conversationList) {

        }

        @Override
        public void onReceiveGroupJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {

        }

        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {

        }

        @Override
        public void onKickOffFromGroup(String groupID) {

        }

        @Override
        public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {

        }

        @Override
        public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {

        }

        @Override
        public void onFriendListAdded(List<V2TIMFriendInfo> users) {

        }

        @Override
        public void onFriendListDeleted(List<String> userList) {

        }

        @Override
        public void onBlackListAdd(List<V2TIMFriendInfo> infoList) {

        }

        @Override
        public void onBlackListDeleted(List<String> userList) {

        }

        @Override
        public void onGroupMessageReaded(String groupID) {

        }

        @Override
        public void onC2CMessageReaded(String userID) {

        }
    }

    /**
     * Iterates over a copy of the list, so a listener that adds or removes listeners inside its
     * callback causes no ConcurrentModificationException, and such changes apply from the next
     * event. An exception thrown by a listener is not caught and stops delivery to the listeners
     * after it.
     */
    protected void notifyMessageReceived(V2TIMMessage message) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onMessageReceived(message);
        }
    }

    /**
     * Uses the same copy-then-iterate dispatch as notifyMessageReceived.
     */
    protected void notifyMessageInserted(V2TIMMessage message) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onMessageInserted(message);
        }
    }

    /**
     * retry and oldMessageId are passed through unchanged, so every listener sees the same values.
     */
    protected void notifyMessageSend(V2TIMMessage message, boolean retry, String oldMessageId) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onMessageSend(message, retry, oldMessageId);
        }
    }

    /**
     * The conversation list object itself goes to each listener, not a copy, so all listeners
     * share it.
     */
    protected void notifyRefreshConversation(List<V2TIMConversation> conversationList) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onRefreshConversation(conversationList);
        }
    }

    protected void notifyReceiveGroupJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveGroupJoinApplication(groupID, member, opReason);
        }
    }

    protected void notifyMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onMemberEnter(groupID, memberList);
        }
    }

    protected void notifyKickOffFromGroup(String groupID) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onKickOffFromGroup(groupID);
        }
    }

    protected void notifyGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onGroupDismissed(groupID, opUser);
        }
    }

    /**
     * List arguments are passed as given; only the listener list is copied before dispatch.
     */
    protected void notifyFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onFriendApplicationListAdded(applicationList);
        }
    }

    protected void notifyFriendListAdded(List<V2TIMFriendInfo> users) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onFriendListAdded(users);
        }
    }

    protected void notifyFriendListDeleted(List<String> userList) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onFriendListDeleted(userList);
        }
    }

    protected void notifyBlackListAdd(List<V2TIMFriendInfo> infoList) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onBlackListAdd(infoList);
        }
    }

    protected void notifyBlackListDeleted(List<String> userList) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onBlackListDeleted(userList);
        }
    }

    /**
     * Only the user ID is passed on, so listeners receive no message objects with a read event.
     */
    protected void notifyC2CMessageReaded(String userID) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onC2CMessageReaded(userID);
        }
    }

    /**
     * Like every notify method, this runs the callbacks synchronously on the caller's thread
     * before returning.
     */
    protected void notifyGroupMessageReaded(String groupID) {
        for (IMSDKEventListener listener : new ArrayList<>(mListeners)) {
            listener.onGroupMessageReaded(groupID);
        }
    }
}
