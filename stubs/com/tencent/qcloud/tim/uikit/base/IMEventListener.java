package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.v2.V2TIMMessage;

// Stand-in for the chat UI library's IM event listener (TUIKit.addIMEventListener): a new message
// for the logged-in user, and a message of the chat screen that could not be sent (refused by the
// send interceptor with its code and text, or failed in the IM service).
public abstract class IMEventListener {
    public void onMessageReceived(V2TIMMessage msg) {
    }

    public void onMessageSendFailed(String receiver, String groupId, int code, String desc) {
    }
}
