package com.tencent.imsdk.v2;

// Stand-in for the IM SDK's offline push text attached to a sent message. There is no push service
// here, so it carries nothing.
public class V2TIMOfflinePushInfo {
}
