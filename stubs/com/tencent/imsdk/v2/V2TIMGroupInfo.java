package com.tencent.imsdk.v2;

// Stand-in for the IM SDK's group profile as seen by the logged-in user.
public class V2TIMGroupInfo {
    public static final int V2TIM_GROUP_RECEIVE_NOT_NOTIFY_MESSAGE = 2;

    private final int recvOpt;

    V2TIMGroupInfo(int recvOpt) {
        this.recvOpt = recvOpt;
    }

    public int getRecvOpt() {
        return recvOpt;
    }
}
