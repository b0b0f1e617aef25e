package com.tencent.qcloud.tim.uikit.base;

// Stand-in for the chat UI library's message view holder type.
public interface IBaseViewHolder {
}
