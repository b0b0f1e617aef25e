package com.tencent.imsdk.v2;

// Stand-in for the IM SDK's init settings; the in-process IM service needs none.
public class V2TIMSDKConfig {
}
