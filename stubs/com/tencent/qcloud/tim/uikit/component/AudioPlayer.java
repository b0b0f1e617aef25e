package com.tencent.qcloud.tim.uikit.component;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.tencent.qcloud.tim.uikit.TUIKit;

import java.io.File;
import java.io.IOException;

// Stand-in for the chat UI library's voice player and recorder, over Android's MediaPlayer and
// MediaRecorder. One clip plays at a time; its callback runs when it ends, fails or is stopped.
public class AudioPlayer {
    private static final AudioPlayer sInstance = new AudioPlayer();

    private MediaPlayer mPlayer;
    private Callback mPlayCallback;
    private MediaRecorder mRecorder;
    private String mRecordPath;
    private long mRecordStart;

    public static AudioPlayer getInstance() {
        return sInstance;
    }

    public void startPlay(String path, Callback callback) {
        stopPlay();
        mPlayCallback = callback;
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(mp -> finishPlay(true));
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            finishPlay(false);
            return true;
        });
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            finishPlay(false);
        }
    }

    public void stopPlay() {
        if (mPlayer != null) {
            finishPlay(false);
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    private void finishPlay(boolean success) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        Callback callback = mPlayCallback;
        mPlayCallback = null;
        if (callback != null) {
            callback.onCompletion(success);
        }
    }

    /**
     * Records from the microphone into the cache; false when the recorder could not start.
     */
    public boolean startRecord() {
        mRecordPath = new File(TUIKit.getAppContext().getCacheDir(), "tuikit_record_" + System.currentTimeMillis() + ".m4a").getPath();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mRecordPath);
            mRecorder.prepare();
            mRecorder.start();
            mRecordStart = SystemClock.elapsedRealtime();
            return true;
        } catch (IOException | RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
            return false;
        }
    }

    /**
     * Stops the recording; its length in milliseconds, or 0 when it failed.
     */
    public long stopRecord() {
        if (mRecorder == null) {
            return 0;
        }
        long duration = SystemClock.elapsedRealtime() - mRecordStart;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            duration = 0;
        }
        mRecorder.release();
        mRecorder = null;
        return duration;
    }

    public String getRecordPath() {
        return mRecordPath;
    }

    public interface Callback {
        void onCompletion(Boolean success);
    }
}
