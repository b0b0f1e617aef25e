/*
 * Puts the uikit AudioManager behind the IAudioPlayer service. Each method passes its arguments to
 * AudioManager.getInstance() and returns that call's int result as is, so the class holds no
 * playback state of its own.
 */
package com.evdarex.common.services;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evdarex.centralhub.services.IAudioPlayer;
import com.evdarex.uikit.manager.AudioManager;

public class AudioPlayerImpl implements IAudioPlayer {
    private static AudioPlayerImpl sInstance;

    private AudioPlayerImpl() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards. The
     * private constructor makes this the only way to get one.
     */
    @NonNull
    public static AudioPlayerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPlayerImpl();
        }
        return sInstance;
    }

    @Override
    public void playSystemNotificationSound() {
        AudioManager.getInstance().playSystemNotificationSound();
    }

    @Override
    public void playSystemRingtoneSound() {
        AudioManager.getInstance().playSystemRingtoneSound();
    }

    @Override
    public int playSound(String path, boolean loop) {
        return AudioManager.getInstance().playSound(path, loop);
    }

    @Override
    public int playResSound(int resId, boolean loop) {
        return AudioManager.getInstance().playResSound(resId, loop);
    }

    @Override
    public int playAssetsSound(String fileName, boolean loop) {
        return AudioManager.getInstance().playAssetsSound(fileName, loop);
    }

    /**
     * This overload takes a Uri where the one above takes a file name. Both go to the manager's
     * playAssetsSound with the same loop flag.
     */
    @Override
    public int playAssetsSound(@NonNull Uri uri, boolean loop) {
        return AudioManager.getInstance().playAssetsSound(uri, loop);
    }

    @Override
    public void stopSound(int lastPlayingId) {
        AudioManager.getInstance().stopSound(lastPlayingId);
    }
}
