/*
 * Keeps MQTT rich-text system notices in a private SharedPreferences file and reports changes on
 * this repository's event bus. The constructor registers the singleton as a notify handler with
 * VerifyRepository, so handleNotify receives MQTT messages once getInstance has been called.
 * handleNotify puts the notice at the front of a JSON list, records it as the last notice and
 * raises the unread count, all under keys ending in the self user's id. The getters read the same
 * keys back, and markSystemNoticeReaded sets the count to 0. The four message alert switches use
 * keys without a user id, so every account on the device shares them; each defaults to on.
 */
package com.evdarex.datacenter.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.ResolvedSystemNotifyAddedEvent;
import com.evdarex.datacenter.event.SystemNotifyUnreadNumChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.OppositeSexRecommendBean;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.SystemNoticeNotify;
import com.evdarex.datacenter.proxy.UserSettingInfoProxy;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The system notices sent over MQTT (rich text) with their unread count, kept per user across
 * restarts, and the message alert settings.
 */
public class NotifyRepository extends BaseRepository implements INotifyHandler {
    /**
     * These three keys are prefixes with selfId() appended, e.g. "system_notices_" + 42 gives
     * "system_notices_42", so each account keeps its own notices. With no stored self info
     * selfId() is 0, and the data goes under the keys ending in 0.
     */
    private static final String KEY_LAST_SYSTEM_NOTICE = "last_system_notice_";
    private static final String KEY_SYSTEM_NOTICE_UNREAD_NUM = "system_notice_unread_num_";
    private static final String KEY_SYSTEM_NOTICES = "system_notices_";
    /**
     * These four keys carry no user id, so a switch set by one account is what the next account
     * reads.
     */
    private static final String KEY_MESSAGE_NOTIFY_OPEN = "message_notify_open";
    private static final String KEY_MESSAGE_SOUND_OPEN = "message_sound_open";
    private static final String KEY_MESSAGE_VIBRATION_OPEN = "message_vibration_open";
    private static final String KEY_MESSAGE_TOP_OPEN = "message_top_open";

    /**
     * Volatile, so with the double-checked locking in getInstance a thread that sees a non-null
     * reference also sees the finished object.
     */
    private static volatile NotifyRepository sInstance;

    private final SharedPreferences mPreferences = Utils.getApp().getSharedPreferences("repository_notify", Context.MODE_PRIVATE);

    /**
     * Registration happens only here, so handleNotify is not called before something first calls
     * getInstance.
     */
    private NotifyRepository() {
        VerifyRepository.getInstance().addNotifyHandler(this);
    }

    public static NotifyRepository getInstance() {
        if (sInstance == null) {
            synchronized (NotifyRepository.class) {
                if (sInstance == null) {
                    sInstance = new NotifyRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * The last system notice of the self user; empty when there is none (or no user).
     */
    public Single<Optional<ResolvedSystemNotifyAddedEvent.ResolvedSystemNotify>> getLastSystemNotice() {
        // Only the text is stored, so a new ResolvedSystemNotify is built from it on each call;
        // the read happens when the method is called, not on subscribe, because Single.just takes
        // a value already computed.
        String content = mPreferences.getString(KEY_LAST_SYSTEM_NOTICE + selfId(), null);
        return Single.just(content == null
                ? Optional.<ResolvedSystemNotifyAddedEvent.ResolvedSystemNotify>empty()
                : Optional.of(new ResolvedSystemNotifyAddedEvent.ResolvedSystemNotify(content)));
    }

    public int getSystemNoticeUnreadNum() {
        return mPreferences.getInt(KEY_SYSTEM_NOTICE_UNREAD_NUM + selfId(), 0);
    }

    /**
     * The self user's system notices, newest first.
     */
    public List<String> getSystemNotices() {
        String json = mPreferences.getString(KEY_SYSTEM_NOTICES + selfId(), null);
        // handleNotify writes the list as a JSON string array; it is copied into an ArrayList
        // because Arrays.asList is fixed-size and handleNotify inserts at index 0.
        return json == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(new Gson().fromJson(json, String[].class)));
    }

    public void markSystemNoticeReaded() {
        // apply() writes to disk later but updates the in-memory values at once, so a
        // getSystemNoticeUnreadNum right after this returns 0.
        mPreferences.edit().putInt(KEY_SYSTEM_NOTICE_UNREAD_NUM + selfId(), 0).apply();
        // Posted after the write, so a subscriber that reads the count gets 0.
        getEventBus().post(new SystemNotifyUnreadNumChangedEvent(0));
    }

    public boolean isMessageNotifyOpen() {
        return mPreferences.getBoolean(KEY_MESSAGE_NOTIFY_OPEN, true);
    }

    public boolean isMessageSoundOpen() {
        return mPreferences.getBoolean(KEY_MESSAGE_SOUND_OPEN, true);
    }

    public boolean isMessageVibrationOpen() {
        return mPreferences.getBoolean(KEY_MESSAGE_VIBRATION_OPEN, true);
    }

    public boolean isMessageTopOpen() {
        return mPreferences.getBoolean(KEY_MESSAGE_TOP_OPEN, true);
    }

    public void setMessageNotifyOpen(boolean open) {
        mPreferences.edit().putBoolean(KEY_MESSAGE_NOTIFY_OPEN, open).apply();
    }

    public void setMessageSoundOpen(boolean open) {
        mPreferences.edit().putBoolean(KEY_MESSAGE_SOUND_OPEN, open).apply();
    }

    public void setMessageVibrationOpen(boolean open) {
        mPreferences.edit().putBoolean(KEY_MESSAGE_VIBRATION_OPEN, open).apply();
    }

    public void setMessageTopOpen(boolean open) {
        mPreferences.edit().putBoolean(KEY_MESSAGE_TOP_OPEN, open).apply();
    }

    /**
     * The self user's settings: moment notifications and being recommended to the other sex.
     */
    public Single<InfoBean> getMomentAndRecommendSetting() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.setting.Api.info();
    }

    public Single<Optional<OppositeSexRecommendBean>> setRecommendOpen(boolean open) {
        // The setting proxy is updated only after the server call succeeds, and on the main thread
        // because of observeOn; on an error the local value stays unchanged.
        return com.evdarex.datacenter.http.modules.business.moliao.user.setting.Api.oppositeSexRecommend(open)
                .observeOn(AndroidSchedulers.mainThread())
                .map(optional -> {
                    UserSettingInfoProxy.getInstance().setRecommendOpen(open);
                    return optional;
                });
    }

    /**
     * A rich-text system notice becomes the last notice and counts as unread.
     */
    @Override
    public void handleNotify(int type, MQTTEvent event) {
        // Other notify types are ignored here.
        if (type != Constants.TYPE_MO_LIAO_MQTT_SYSTEM_NOTIFY_RICH_TEXT) {
            return;
        }
        // The MQTT message body is JSON; only the content of its data is kept.
        SystemNoticeNotify notify = new Gson().fromJson(event.getMessage(), SystemNoticeNotify.class);
        String content = notify.getData().getContent();
        // Read once, so all three keys below get the same user id.
        long selfId = selfId();
        // Example: with 2 unread stored, the count becomes 3 and the event below carries 3.
        int unreadNum = getSystemNoticeUnreadNum() + 1;
        List<String> notices = getSystemNotices();
        // Index 0 is the newest, matching the notice stored as the last one.
        notices.add(0, content);
        // One editor writes the list, the last notice and the count together, so the in-memory
        // values change as a group.
        mPreferences.edit()
                .putString(KEY_SYSTEM_NOTICES + selfId, new Gson().toJson(notices))
                .putString(KEY_LAST_SYSTEM_NOTICE + selfId, content)
                .putInt(KEY_SYSTEM_NOTICE_UNREAD_NUM + selfId, unreadNum)
                .apply();
        // Both events are posted after the write, so subscribers that call the getters see the new
        // notice and count.
        getEventBus().post(new ResolvedSystemNotifyAddedEvent(new ResolvedSystemNotifyAddedEvent.ResolvedSystemNotify(content)));
        getEventBus().post(new SystemNotifyUnreadNumChangedEvent(unreadNum));
    }

    private static long selfId() {
        SelfInfo.Info info = SelfRepository.getInstance().getSelfInfoFromLocal();
        // 0 when no self info is stored.
        return info == null ? 0 : info.getUserId();
    }
}
