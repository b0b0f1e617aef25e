package com.tencent.imsdk.v2;

// Stand-in for the IM SDK's friend profile; the project uses it only as a type.
public class V2TIMFriendInfo {
}
