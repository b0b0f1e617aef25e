package com.tencent.qcloud.tim.uikit.base;

// Stand-in for the chat UI library's input-panel action, as a chat controller registers it.
public interface IBaseAction {
}
