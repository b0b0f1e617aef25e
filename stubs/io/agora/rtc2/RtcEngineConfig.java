package io.agora.rtc2;

import android.content.Context;

/**
 * Stand-in for the voice/video engine's creation settings.
 */
public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public IRtcEngineEventHandler mEventHandler;
}
