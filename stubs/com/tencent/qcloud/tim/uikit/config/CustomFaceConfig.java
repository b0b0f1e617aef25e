package com.tencent.qcloud.tim.uikit.config;

// Stand-in for the chat UI library's custom sticker settings; the app sets none.
public class CustomFaceConfig {
}
