package com.tencent.imsdk.v2;

// Stand-in for the IM SDK's message listener: new messages for the logged-in user, on the main looper.
public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
