package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

/**
 * Stand-in for the audio recorder's result listener: the finished recording file.
 */
public interface RecordResultListener {
    void onResult(File result);
}
