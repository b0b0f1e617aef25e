/*
 * Plays the default notification or ringtone sound through one shared Ringtone, and other sounds
 * from a path, raw resource, asset or URI through a separate MediaPlayer each. Each player method
 * sets the source, installs a start-on-prepared listener, begins asynchronous preparation and
 * stores the player in playerMap under its audio session id. It returns that id to the caller. A
 * one-shot player removes and releases itself when it completes, while a looping one stays until
 * stopSound is given its id. A return of 0 means the source could not be set and no player was
 * kept.
 */
package com.evdarex.uikit.manager;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IErrorHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AudioManager {
    /**
     * Created on the first getInstance call and never cleared afterwards.
     */
    private static AudioManager sInstance;
    /**
     * Holds the last system sound started by either system-sound method; it is stopped before
     * being replaced, so those two methods never overlap each other.
     */
    private Ringtone rt;
    /**
     * Maps audio session id to a live player; an entry leaves the map on one-shot completion or in
     * stopSound, which are also the points where the player is released.
     */
    private final Map<Integer, MediaPlayer> playerMap = new HashMap<>();

    private AudioManager() {
    }

    public static AudioManager getInstance() {
        if (null == sInstance) {
            sInstance = new AudioManager();
        }
        return sInstance;
    }

    public void playSystemNotificationSound() {
        if (null != rt) {
            rt.stop();
        }
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        rt = RingtoneManager.getRingtone(Utils.getApp(), uri);
        if (!rt.isPlaying()) {
            rt.play();
        }
    }

    public void playSystemRingtoneSound() {
        if (null != rt) {
            rt.stop();
        }
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        rt = RingtoneManager.getRingtone(Utils.getApp(), uri);
        if (!rt.isPlaying()) {
            rt.play();
        }
    }

    /**
     * Returns the new player's session id, or 0 after releasing the player when setDataSource
     * throws.
     */
    public int playSound(String soundPath, boolean isLoop) {
        MediaPlayer mp = new MediaPlayer();

        try {
            mp.setDataSource(soundPath);
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
            return 0;
        }
        //异步准备好后监听，马上播放
        mp.setOnPreparedListener(mediaPlayer -> mp.start());
        //非循环播放，直接销毁
        mp.setOnCompletionListener(mediaPlayer -> {
            // isLooping is read when playback ends, so the flag set below decides whether the
            // player frees itself here or waits for stopSound.
            if (!mp.isLooping()) {
                playerMap.remove(mp.getAudioSessionId());
                mp.release();
            }
        });
        //异步准备音频
        mp.prepareAsync();

        // Set after prepareAsync has been issued; start happens only later, in the prepared
        // listener.
        mp.setLooping(isLoop);

        // The same session id is both the map key and the return value, so callers hand the
        // returned number straight to stopSound.
        playerMap.put(mp.getAudioSessionId(), mp);
        return mp.getAudioSessionId();
    }

    public int playResSound(int resId, boolean isLoop) {
        MediaPlayer mp = new MediaPlayer();

        // Unlike the other methods, a null descriptor here reports the resource id to the error
        // handler service and returns 0 without creating any further player state.
        AssetFileDescriptor afd = Utils.getApp().getResources().openRawResourceFd(resId);
        if (null != afd) {
            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            } catch (IOException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                mp.release();
                return 0;
            } finally {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //异步准备好后监听，马上播放
            mp.setOnPreparedListener(mediaPlayer -> mp.start());
            //非循环播放，直接销毁
            mp.setOnCompletionListener(mediaPlayer -> {
                if (!mp.isLooping()) {
                    playerMap.remove(mp.getAudioSessionId());
                    mp.release();
                }
            });
            //异步准备音频
            mp.prepareAsync();

            mp.setLooping(isLoop);

            playerMap.put(mp.getAudioSessionId(), mp);
            return mp.getAudioSessionId();
        } else {
            CentralHub.getService(IErrorHandler.class).onPlayResSoundMediaPlayerNull(resId);
            return 0;
        }
    }

    public int playAssetsSound(String soundPath, boolean isLoop) {
        AssetFileDescriptor afd;
        try {
            // The path is resolved inside the app's assets; if opening fails, 0 is returned before
            // any player exists.
            afd = Utils.getApp().getResources().getAssets().openFd(soundPath);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        MediaPlayer mp = new MediaPlayer();

        try {
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
            return 0;
        } finally {
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //异步准备好后监听，马上播放
        mp.setOnPreparedListener(mediaPlayer -> mp.start());
        //非循环播放，直接销毁
        mp.setOnCompletionListener(mediaPlayer -> {
            if (!mp.isLooping()) {
                playerMap.remove(mp.getAudioSessionId());
                mp.release();
            }
        });
        //异步准备音频
        mp.prepareAsync();

        mp.setLooping(isLoop);

        playerMap.put(mp.getAudioSessionId(), mp);
        return mp.getAudioSessionId();
    }

    public int playAssetsSound(Uri assetsUri, boolean isLoop) {
        MediaPlayer mp = new MediaPlayer();

        try {
            // The URI is resolved through the application context.
            mp.setDataSource(Utils.getApp(), assetsUri);
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
            return 0;
        }
        //异步准备好后监听，马上播放
        mp.setOnPreparedListener(mediaPlayer -> mp.start());
        //非循环播放，直接销毁
        mp.setOnCompletionListener(mediaPlayer -> {
            if (!mp.isLooping()) {
                playerMap.remove(mp.getAudioSessionId());
                mp.release();
            }
        });
        //异步准备音频
        mp.prepareAsync();

        mp.setLooping(isLoop);

        playerMap.put(mp.getAudioSessionId(), mp);
        return mp.getAudioSessionId();
    }

    /**
     * An id that is unknown, already finished or 0 finds no entry and nothing happens.
     */
    public void stopSound(int audioSessionId) {
        MediaPlayer mp = playerMap.remove(audioSessionId);
        if (null != mp) {
            // stop is called only while playing, but release runs in every case, so a player still
            // preparing is also freed.
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
        }
    }
}
