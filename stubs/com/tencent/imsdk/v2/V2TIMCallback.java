package com.tencent.imsdk.v2;

// Stand-in for the IM SDK's result callback without a value.
public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
