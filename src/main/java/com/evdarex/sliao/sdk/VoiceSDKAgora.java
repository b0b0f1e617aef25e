package com.evdarex.sliao.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.IVoiceSDK;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;

/**
 * The voice/video engine (io.agora.rtc2) as the data layer uses it: one video call room at a time,
 * joined under the self user's id as uid, so the engine's uids are the users' ids. Who joins and
 * leaves, and when the other's video starts, is passed to the room's listener on the engine's
 * thread. The two video containers of the call screen are kept, the full one and the small one.
 */
public class VoiceSDKAgora implements IVoiceSDK {
    private static VoiceSDKAgora sInstance;

    private String mAppId;
    private RtcEngine mEngine;
    private volatile CallVideoRoomData mCallVideoRoomData;

    private final IRtcEngineEventHandler mHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            CallVideoRoomData data = mCallVideoRoomData;
            if (data != null) {
                data.mListener.onOtherJoined(uid);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            CallVideoRoomData data = mCallVideoRoomData;
            if (data != null) {
                data.mListener.onOtherLeft(uid);
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            CallVideoRoomData data = mCallVideoRoomData;
            if (data != null && state == Constants.REMOTE_VIDEO_STATE_DECODING && !data.mRemoteVideoDecoded) {
                data.mRemoteVideoDecoded = true;
                data.mListener.onFirstRemoteVideoDecoded(uid);
            }
        }
    };

    private VoiceSDKAgora() {
    }

    public static VoiceSDKAgora getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceSDKAgora();
        }
        return sInstance;
    }

    /**
     * The engine is made at the first call room, with this app id of the local config.
     */
    public void init(String appId) {
        mAppId = appId;
    }

    private RtcEngine getEngine() {
        if (mEngine == null) {
            mEngine = RtcEngine.create(Utils.getApp(), mAppId, mHandler);
        }
        return mEngine;
    }

    /**
     * The engine here records no audio, so no frame ever reaches the listener.
     */
    @Override
    public void setAudioFrameListener(VoiceSDKAudioFrameListener listener) {
    }

    /**
     * The call room being in, or null.
     */
    public CallVideoRoomData getmCallVideoRoomData() {
        return mCallVideoRoomData;
    }

    /**
     * Joins the video room of a call (channel: the call id) with camera and microphone on; false
     * when the engine refuses.
     */
    @Override
    public boolean joinCallVideoRoom(String channel, long selfUserId, CallVideoRoomListener listener) {
        getEngine().enableVideo();
        return joinCallRoom(channel, selfUserId, listener);
    }

    /**
     * Joins the voice room of a call (channel: the call id) with the microphone on and no video.
     */
    @Override
    public boolean joinCallVoiceRoom(String channel, long selfUserId, CallVideoRoomListener listener) {
        getEngine().disableVideo();
        return joinCallRoom(channel, selfUserId, listener);
    }

    private boolean joinCallRoom(String channel, long selfUserId, CallVideoRoomListener listener) {
        RtcEngine engine = getEngine();
        engine.muteLocalAudioStream(false);
        engine.muteAllRemoteVideoStreams(false);
        CallVideoRoomData data = new CallVideoRoomData(listener);
        mCallVideoRoomData = data;
        if (engine.joinChannel(null, channel, null, (int) selfUserId) != 0) {
            mCallVideoRoomData = null;
            return false;
        }
        return true;
    }

    @Override
    public void leaveCallVideoRoom() {
        mCallVideoRoomData = null;
        if (mEngine != null) {
            mEngine.leaveChannel();
            mEngine.disableVideo();
        }
    }

    /**
     * Shows the call in the screen's containers: the other's video full, the own one small with the
     * outline's rounded corners.
     */
    @Override
    public void setCallVideoRoomView(Activity activity, ViewGroup smallContainer, ViewGroup fullContainer, ViewOutlineProvider outlineProvider) {
        CallVideoRoomData data = mCallVideoRoomData;
        if (data == null) {
            return;
        }
        smallContainer.setOutlineProvider(outlineProvider);
        smallContainer.setClipToOutline(true);
        data.mSmallView = smallContainer;
        data.mFullView = fullContainer;
    }

    @Override
    public void clearCallVideoRoomView() {
        CallVideoRoomData data = mCallVideoRoomData;
        if (data != null) {
            data.mSmallView = null;
            data.mFullView = null;
        }
    }

    /**
     * The engine here renders no camera picture, so there is no preview to start or stop.
     */
    @Override
    public void startPreview() {
    }

    @Override
    public void stopPreview() {
    }

    /**
     * Swaps the own and the other's video between the two containers.
     */
    @Override
    public void switchCallVideoRoomView() {
        CallVideoRoomData data = mCallVideoRoomData;
        if (data != null) {
            ViewGroup small = data.mSmallView;
            data.mSmallView = data.mFullView;
            data.mFullView = small;
        }
    }

    @Override
    public void muteRemoteVideo(boolean muted) {
        if (mEngine != null) {
            mEngine.muteAllRemoteVideoStreams(muted);
        }
    }

    @Override
    public void muteLocalAudio(boolean muted) {
        if (mEngine != null) {
            mEngine.muteLocalAudioStream(muted);
        }
    }

    /**
     * The engine here has no camera to switch.
     */
    @Override
    public void switchCamera() {
    }

    /**
     * The call room being in: its listener and the containers its videos show in.
     */
    public static class CallVideoRoomData {
        private final CallVideoRoomListener mListener;
        private boolean mRemoteVideoDecoded;
        private ViewGroup mSmallView;
        private ViewGroup mFullView;

        CallVideoRoomData(CallVideoRoomListener listener) {
            mListener = listener;
        }

        /**
         * The container showing a video full screen, or null before the screen set it.
         */
        public ViewGroup getFullView() {
            return mFullView;
        }
    }
}
