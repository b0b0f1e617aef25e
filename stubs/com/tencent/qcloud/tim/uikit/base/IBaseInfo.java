package com.tencent.qcloud.tim.uikit.base;

// Stand-in for the chat UI library's list item model; its type picks the view holder.
public interface IBaseInfo {
    int getMsgType();
}
