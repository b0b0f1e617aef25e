/*
 * Declares sound playback from assets, file paths, raw resources and system tones. Each play
 * method that takes a source returns an int, and stopSound takes an int sound id.
 */
package com.evdarex.centralhub.services;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

public interface IAudioPlayer {
    int playAssetsSound(@NonNull String name, boolean enableCache);

    int playAssetsSound(@NonNull Uri uri, boolean enableCache);

    int playSound(@NonNull String path, boolean enableCache);

    int playResSound(@RawRes int resId, boolean enableCache);

    void playSystemRingtoneSound();

    void playSystemNotificationSound();

    void stopSound(int soundId);
}
