package com.evdarex.datacenter;

import io.reactivex.Single;

/**
 * A speech recogniser that pulls its audio through the listener and reports recognised text.
 * The int methods return 0 on success, an error code otherwise.
 */
public interface IAudioIdentifySDK {

    Single<Boolean> sdkInitialize();

    int start();

    int stop();

    int sdkRelease();

    void setListener(AudioIdentifyListener listener);

    interface AudioIdentifyListener {
        void onResult(String result);

        /**
         * Fills buffer with up to len bytes of audio and returns how many were written.
         */
        int onNeedAudioData(byte[] buffer, int len);
    }
}
