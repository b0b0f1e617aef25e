package com.evdarex.datacenter;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

/**
 * The voice engine as the data layer sees it.
 */
public interface IVoiceSDK {

    /**
     * A null listener stops the delivery of recorded frames.
     */
    void setAudioFrameListener(VoiceSDKAudioFrameListener listener);

    /**
     * Joins the video call room (channel) as userId, with camera and microphone on; false when
     * the engine refuses. The listener hears the other users of the room.
     */
    boolean joinCallVideoRoom(String channel, long userId, CallVideoRoomListener listener);

    /**
     * Joins the voice call room (channel) as userId, with the microphone on and no video.
     */
    boolean joinCallVoiceRoom(String channel, long userId, CallVideoRoomListener listener);

    /**
     * Leaves the call room, voice or video.
     */
    void leaveCallVideoRoom();

    /**
     * The containers of the call videos: at first the remote video fills fullContainer and the
     * local one smallContainer (rounded by outlineProvider).
     */
    void setCallVideoRoomView(Activity activity, ViewGroup smallContainer, ViewGroup fullContainer, ViewOutlineProvider outlineProvider);

    void clearCallVideoRoomView();

    void startPreview();

    void stopPreview();

    /**
     * Swaps the local and the remote video between the two containers.
     */
    void switchCallVideoRoomView();

    void muteLocalAudio(boolean muted);

    void muteRemoteVideo(boolean muted);

    void switchCamera();

    interface VoiceSDKAudioFrameListener {
        /**
         * Called with each recorded frame (PCM samples).
         */
        boolean onRecordFrame(byte[] samples, int bytesPerSample, int channels, int samplesPerSec);
    }

    /**
     * Called on the engine's thread.
     */
    interface CallVideoRoomListener {
        void onOtherJoined(long userId);

        void onOtherLeft(long userId);

        void onFirstRemoteVideoDecoded(long userId);
    }
}
