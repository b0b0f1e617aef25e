package com.tencent.imsdk.v2;

// Stand-in for the IM SDK's receive option of one C2C peer.
public class V2TIMReceiveMessageOptInfo {
    private final int c2CReceiveMessageOpt;

    V2TIMReceiveMessageOptInfo(int c2CReceiveMessageOpt) {
        this.c2CReceiveMessageOpt = c2CReceiveMessageOpt;
    }

    public int getC2CReceiveMessageOpt() {
        return c2CReceiveMessageOpt;
    }
}
