package com.tencent.imsdk.v2;

import java.util.List;

// Stand-in for the IM SDK's conversation listener: conversations of the logged-in user that were
// created or changed (last message, unread count, pin, receive option), on the main looper.
public abstract class V2TIMConversationListener {
    public void onNewConversation(List<V2TIMConversation> conversationList) {
    }

    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
