package com.zlw.main.recorderlib.recorder;

/**
 * Stand-in for the audio recorder's settings: the sample rate (Hz) of the recordings.
 */
public class RecordConfig {
    private int sampleRate = 44100;

    public enum RecordFormat {
        MP3(".mp3");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }
}
