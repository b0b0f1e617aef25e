/*
 * Keeps per-user settings in SharedPreferences files named after the user id. open points the
 * proxy at the user's file and close drops it. Every accessor goes through the synchronized
 * getLong, putLong, getBoolean and putBoolean helpers, or works under the same lock, so open and
 * close never race a read or write. Long settings default to 0. The custom quick words are stored
 * as one JSON array string.
 */
package com.evdarex.datacenter.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the logged-in user, kept per user id. open is called at login and close at logout;
 * while closed the getters give the defaults and the setters do nothing.
 */
public class UserSettingInfoProxy {
    private static final String KEY_LAST_NOT_SHOW_VIDEO_CALL_REFUSE_TIME = "last_not_show_video_call_refuse_time";
    private static final String KEY_LAST_NOT_SHOW_VIP_INTRO_TIME = "last_not_show_vip_intro_time";
    private static final String KEY_LAST_SHOW_SIGN_TIME = "last_show_sign_time";
    private static final String KEY_LAST_SHOW_FATE_TIME = "last_show_fate_time";
    private static final String KEY_INTIMACY_GUIDE_SHOWED = "intimacy_guide_showed";
    private static final String KEY_FATE_OPEN = "fate_open";
    private static final String KEY_RECOMMEND_OPEN = "recommend_open";
    private static final String KEY_SHOW_MY_LEVEL = "show_my_level";
    /**
     * Stored as a JSON array of strings, e.g. ["hi","hello"].
     */
    private static final String KEY_CUSTOM_QUICK_WORDS = "custom_quick_words";

    private static volatile UserSettingInfoProxy sInstance;

    /**
     * Null while no user is open; this null is what turns the setters into no-ops.
     */
    private SharedPreferences mPreferences;

    private UserSettingInfoProxy() {
    }

    public static UserSettingInfoProxy getInstance() {
        if (sInstance == null) {
            synchronized (UserSettingInfoProxy.class) {
                if (sInstance == null) {
                    sInstance = new UserSettingInfoProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Example: user 42 uses the file "user_setting_42". Calling open again switches to the other
     * user's file without needing close.
     */
    public synchronized void open(long userId) {
        mPreferences = Utils.getApp().getSharedPreferences("user_setting_" + userId, Context.MODE_PRIVATE);
    }

    public synchronized void close() {
        mPreferences = null;
    }

    /**
     * 0 means no time was stored, or no user is open.
     */
    public long getLastNotShowVideoCallRefuseTime() {
        return getLong(KEY_LAST_NOT_SHOW_VIDEO_CALL_REFUSE_TIME);
    }

    public void setLastNotShowVideoCallRefuseTime(long time) {
        putLong(KEY_LAST_NOT_SHOW_VIDEO_CALL_REFUSE_TIME, time);
    }

    public long getLastNotShowVIPIntroTime() {
        return getLong(KEY_LAST_NOT_SHOW_VIP_INTRO_TIME);
    }

    public void setLastNotShowVIPIntroTime(long time) {
        putLong(KEY_LAST_NOT_SHOW_VIP_INTRO_TIME, time);
    }

    public long getLastShowSignTime() {
        return getLong(KEY_LAST_SHOW_SIGN_TIME);
    }

    public void setLastShowSignTime(long time) {
        putLong(KEY_LAST_SHOW_SIGN_TIME, time);
    }

    public long getLastShowFateTime() {
        return getLong(KEY_LAST_SHOW_FATE_TIME);
    }

    public void setLastShowFateTime(long time) {
        putLong(KEY_LAST_SHOW_FATE_TIME, time);
    }

    /**
     * Defaults to false; the fate, recommend and show-my-level switches default to true.
     */
    public boolean isIntimacyGuideShowed() {
        return getBoolean(KEY_INTIMACY_GUIDE_SHOWED, false);
    }

    public void setIntimacyGuideShowed(boolean showed) {
        putBoolean(KEY_INTIMACY_GUIDE_SHOWED, showed);
    }

    public boolean isFateOpen() {
        return getBoolean(KEY_FATE_OPEN, true);
    }

    public void setFateOpen(boolean open) {
        putBoolean(KEY_FATE_OPEN, open);
    }

    public boolean isRecommendOpen() {
        return getBoolean(KEY_RECOMMEND_OPEN, true);
    }

    public void setRecommendOpen(boolean open) {
        putBoolean(KEY_RECOMMEND_OPEN, open);
    }

    public boolean isShowMyLevel() {
        return getBoolean(KEY_SHOW_MY_LEVEL, true);
    }

    /**
     * The user's own quick words, oldest first.
     */
    public synchronized List<String> getCustomQuickWords() {
        // Missing key or closed proxy gives a new mutable ArrayList, so callers may add to the
        // result.
        String json = mPreferences == null ? null : mPreferences.getString(KEY_CUSTOM_QUICK_WORDS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // Each call parses again, so the list returned is never the one stored.
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * False when the words are there already (or no user is open).
     */
    public synchronized boolean addCustomQuickWords(String words) {
        // The list is read before the open check; when closed it is empty, and the method still
        // returns false. The duplicate check uses equals. Example: with ["hi"] stored, "hi"
        // returns false and "yo" stores ["hi","yo"].
        List<String> list = getCustomQuickWords();
        if (mPreferences == null || list.contains(words)) {
            return false;
        }
        list.add(words);
        mPreferences.edit().putString(KEY_CUSTOM_QUICK_WORDS, new Gson().toJson(list)).apply();
        return true;
    }

    /**
     * False when the words were not there.
     */
    public synchronized boolean removeCustomQuickWords(String words) {
        List<String> list = getCustomQuickWords();
        // remove(Object) drops only the first equal entry and returns false when there is none, so
        // nothing is written then.
        if (mPreferences == null || !list.remove(words)) {
            return false;
        }
        mPreferences.edit().putString(KEY_CUSTOM_QUICK_WORDS, new Gson().toJson(list)).apply();
        return true;
    }

    /**
     * 0 for a missing key as well as for a closed proxy.
     */
    private synchronized long getLong(String key) {
        return mPreferences == null ? 0 : mPreferences.getLong(key, 0);
    }

    /**
     * Writes made while closed are dropped, not queued for the next open.
     */
    private synchronized void putLong(String key, long value) {
        if (mPreferences != null) {
            mPreferences.edit().putLong(key, value).apply();
        }
    }

    private synchronized boolean getBoolean(String key, boolean defValue) {
        return mPreferences == null ? defValue : mPreferences.getBoolean(key, defValue);
    }

    private synchronized void putBoolean(String key, boolean value) {
        if (mPreferences != null) {
            mPreferences.edit().putBoolean(key, value).apply();
        }
    }
}
