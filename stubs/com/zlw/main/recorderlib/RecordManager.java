package com.zlw.main.recorderlib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the audio recorder (a device: there is no microphone here). A recording is silence
 * as long as the time between start and stop: on stop it is written to a new file in the record
 * directory, and the result listener gets that file on the main thread.
 */
public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final RecordManager INSTANCE = new RecordManager();
    /** 32 kbit/s, the bitrate the silent MP3 frames are written at. */
    private static final int BITRATE = 32000;
    private static final int SAMPLES_PER_FRAME = 1152;

    private RecordConfig config = new RecordConfig();
    private RecordConfig.RecordFormat format = RecordConfig.RecordFormat.MP3;
    private String recordDir;
    private RecordResultListener resultListener;
    /** Start of the current recording (SystemClock.elapsedRealtime), -1 when not recording. */
    private long startTime = -1;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up without a microphone. */
    public void init(Application application, boolean showLog) {
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        this.format = format;
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.resultListener = listener;
    }

    public synchronized void start() {
        if (startTime < 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        if (startTime < 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        startTime = -1;
        File dir = new File(recordDir);
        dir.mkdirs();
        File file = new File(dir, "record_" + System.currentTimeMillis() + format.getExtension());
        try {
            writeSilentMp3(file, duration, config.getSampleRate());
        } catch (IOException e) {
            Log.e(TAG, "writing " + file, e);
            return;
        }
        RecordResultListener listener = resultListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(file));
        }
    }

    /**
     * MPEG-1 Layer III mono frames whose side information and main data are all zero, which decode
     * to silence. The rates MPEG-1 has are 44100, 48000 and 32000 Hz; any other is written as 44100.
     */
    private static void writeSilentMp3(File file, long durationMs, int sampleRate) throws IOException {
        int rateIndex = sampleRate == 48000 ? 1 : sampleRate == 32000 ? 2 : 0;
        int rate = rateIndex == 1 ? 48000 : rateIndex == 2 ? 32000 : 44100;
        byte[] frame = new byte[144 * BITRATE / rate];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
        frame[2] = (byte) ((1 << 4) | (rateIndex << 2)); // bitrate index 1 (32 kbit/s), no padding
        frame[3] = (byte) 0xC0; // mono
        long frames = Math.round(durationMs * rate / (SAMPLES_PER_FRAME * 1000.0));
        try (OutputStream out = new FileOutputStream(file)) {
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
    }
}
