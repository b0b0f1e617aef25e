/*
 * Lazily created singleton over the preferences file proxy_app, with typed getters and setters for
 * app-wide boolean flags. Every getter defaults to false when its key was never written. Only the
 * setters for the new-gift flag and the always-service switch also post a change event on the
 * proxy's own EventBus after the write; the others post nothing, so listeners learn of those
 * changes only by reading again.
 */
package com.evdarex.datacenter.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.event.AlwaysServiceOpenedChangedEvent;
import com.evdarex.datacenter.event.IsNewGiftChangedEvent;
import com.evdarex.datacenter.utils.EventBusUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * App-wide flags kept across restarts and across users: privacy consent, permissions asked,
 * one-time tips and service switches.
 */
public class AppProxy {
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    /**
     * Prefix to which the permission group name is appended, giving one key per group; for example
     * group X is stored under permission_requested_X.
     */
    private static final String KEY_PERMISSION_REQUESTED = "permission_requested_";
    /**
     * A separate prefix, so the app's own explanation and the system request are tracked apart for
     * the same group.
     */
    private static final String KEY_APP_PERMISSION_REQUESTED = "app_permission_requested_";
    private static final String KEY_NEW_GIFT = "new_gift";
    private static final String KEY_SERVICE_OPENED = "service_opened";
    private static final String KEY_ALWAYS_SERVICE_OPENED = "always_service_opened";
    private static final String KEY_UPLOAD_PHOTO_TIP_SHOWED = "upload_photo_tip_showed";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AppProxy sInstance;

    private final EventBus mEventBus = EventBusUtil.newInstance();
    /**
     * Opened once when the singleton is built, so Utils.getApp must already return the application
     * by then.
     */
    private final SharedPreferences mPreferences = Utils.getApp().getSharedPreferences("proxy_app", Context.MODE_PRIVATE);

    private AppProxy() {
    }

    public static AppProxy getInstance() {
        if (sInstance == null) {
            synchronized (AppProxy.class) {
                if (sInstance == null) {
                    sInstance = new AppProxy();
                }
            }
        }
        return sInstance;
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    public boolean isPrivacyAgreed() {
        return mPreferences.getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public void setPrivacyAgreed(boolean agreed) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        mPreferences.edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }

    /**
     * Whether the system was asked for this permission group.
     */
    public boolean isPermissionRequested(String permission) {
        return mPreferences.getBoolean(KEY_PERMISSION_REQUESTED + permission, false);
    }

    public void setPermissionRequested(String permission) {
        // Stores only true, so once set the flag stays set for this group.
        mPreferences.edit().putBoolean(KEY_PERMISSION_REQUESTED + permission, true).apply();
    }

    /**
     * Whether the app's own explanation of this permission group was shown.
     */
    public boolean isAppPermissionRequested(String permission) {
        return mPreferences.getBoolean(KEY_APP_PERMISSION_REQUESTED + permission, false);
    }

    public void setAppPermissionRequested(String permission) {
        mPreferences.edit().putBoolean(KEY_APP_PERMISSION_REQUESTED + permission, true).apply();
    }

    /**
     * Whether the gift list changed since the user last looked at it.
     */
    public boolean isNewGift() {
        return mPreferences.getBoolean(KEY_NEW_GIFT, false);
    }

    public void setNewGift(boolean newGift) {
        mPreferences.edit().putBoolean(KEY_NEW_GIFT, newGift).apply();
        // Posted after the in-memory update, so a subscriber calling isNewGift sees the new value;
        // it is posted even if the value did not change.
        mEventBus.post(new IsNewGiftChangedEvent(newGift));
    }

    public boolean isServiceOpened() {
        return mPreferences.getBoolean(KEY_SERVICE_OPENED, false);
    }

    public void setServiceOpened(boolean opened) {
        mPreferences.edit().putBoolean(KEY_SERVICE_OPENED, opened).apply();
    }

    public boolean isAlwaysServiceOpened() {
        return mPreferences.getBoolean(KEY_ALWAYS_SERVICE_OPENED, false);
    }

    public void setAlwaysServiceOpened(boolean opened) {
        mPreferences.edit().putBoolean(KEY_ALWAYS_SERVICE_OPENED, opened).apply();
        // Same order as setNewGift: write first, then post, even when the value is unchanged.
        mEventBus.post(new AlwaysServiceOpenedChangedEvent(opened));
    }

    public boolean isUploadPhotoTipShowed() {
        return mPreferences.getBoolean(KEY_UPLOAD_PHOTO_TIP_SHOWED, false);
    }

    public void setUploadPhotoTipShowed(boolean showed) {
        mPreferences.edit().putBoolean(KEY_UPLOAD_PHOTO_TIP_SHOWED, showed).apply();
    }
}
