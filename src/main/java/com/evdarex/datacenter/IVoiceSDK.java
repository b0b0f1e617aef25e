package com.evdarex.datacenter;

/**
 * The voice engine as the data layer sees it.
 */
public interface IVoiceSDK {

    /**
     * A null listener stops the delivery of recorded frames.
     */
    void setAudioFrameListener(VoiceSDKAudioFrameListener listener);

    interface VoiceSDKAudioFrameListener {
        /**
         * Called with each recorded frame (PCM samples).
         */
        boolean onRecordFrame(byte[] samples, int bytesPerSample, int channels, int samplesPerSec);
    }
}
