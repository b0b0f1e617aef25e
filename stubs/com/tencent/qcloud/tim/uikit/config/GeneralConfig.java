package com.tencent.qcloud.tim.uikit.config;

// Stand-in for the chat UI library's general settings; the app keeps the defaults.
public class GeneralConfig {
}
