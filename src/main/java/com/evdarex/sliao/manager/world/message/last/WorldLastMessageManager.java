/*
 * Tracks a one-line brief of the newest world chat message for the message tab's header, and
 * clears it when the world chat is marked read. The IM listener, added once in the constructor,
 * compares each message's group id with the world chat room id from the locally cached config.
 * setLastInfo stores the brief and tells the single listener. markAllReaded returns a Single that
 * clears the brief only after the SDK confirms.
 */
package com.evdarex.sliao.manager.world.message.last;

import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IImSDK;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMMessage;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The last unread message of the world chat, as the message tab's header shows it. Marking the
 * world chat read clears it.
 */
public class WorldLastMessageManager {
    private static WorldLastMessageManager sInstance;

    private CharSequence mLastInfo;
    private WorldLastMessageManagerListener mListener;

    private WorldLastMessageManager() {
        DataCenter.getInstance().getIMSDK().addListener(new IImSDK.IMSDKEventListenerAdapter() {
            @Override
            public void onMessageReceived(V2TIMMessage message) {
                // The room id is read for each message, so a config cached after this manager was
                // created still counts; with no config, no message matches.
                String worldChatRoom = getWorldChatRoom();
                // Calling equals on the room id makes a message with a null group id, such as a
                // one-to-one message, simply not match.
                if (worldChatRoom != null && worldChatRoom.equals(message.getGroupID())
                        && !DataCenter.getInstance().getIMSDK().isNotCareMessage(message)) {
                    // Every matching message replaces the brief, so the header holds the newest
                    // one.
                    setLastInfo(DataCenter.getInstance().getIMSDK().resolveMessageBrief(message));
                }
            }
        });
    }

    public static WorldLastMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new WorldLastMessageManager();
        }
        return sInstance;
    }

    private static String getWorldChatRoom() {
        ConfigBean config = MoLiaoRepository.getInstance().getConfigFromLocal();
        return config == null ? null : config.getWorldChatRoom();
    }

    /**
     * The last unread message, or null when all are read.
     */
    public CharSequence getLastInfo() {
        return mLastInfo;
    }

    /**
     * The one listener (the shown message page), or null.
     */
    public void setListener(WorldLastMessageManagerListener listener) {
        // Replaces any earlier listener; passing null stops the notices.
        mListener = listener;
    }

    private void setLastInfo(CharSequence lastInfo) {
        mLastInfo = lastInfo;
        if (mListener != null) {
            // The listener gets the new value, which is null once the chat is marked read.
            mListener.onLastInfoChanged(lastInfo);
        }
    }

    public Single<Boolean> markAllReaded() {
        String worldChatRoom = getWorldChatRoom();
        // With no world chat configured, the brief is cleared and success returned at once, with
        // no SDK call.
        if (worldChatRoom == null) {
            setLastInfo(null);
            return Single.just(true);
        }
        // Nothing is marked until the Single is subscribed; the SDK call is made on the main
        // thread.
        return Single.<Boolean>create(emitter -> DataCenter.getInstance().getIMSDK().markGroupMessageAsRead(worldChatRoom, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                setLastInfo(null);
                emitter.onSuccess(true);
            }

            @Override
            public void onError(int code, String desc) {
                // The SDK's code and description go into an ApiException, and the brief is kept,
                // so the header still shows it.
                emitter.onError(new ApiException(code, desc));
            }
        })).subscribeOn(AndroidSchedulers.mainThread());
    }

    public interface WorldLastMessageManagerListener {
        void onLastInfoChanged(CharSequence content);
    }
}
