/*
 * Keeps the last ten messages from other users that the IM SDK delivers while logged in, for a
 * carousel that reads copies of them. Login adds the SDK listener; logout removes it and empties
 * the list, so one account's messages do not show for the next.
 */
package com.evdarex.sliao.manager.message.carousel;

import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IImSDK;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The latest messages other users sent during the session, for a carousel that shows them in turn.
 */
public class IMMessageCarouselManager {
    /**
     * Bounds the list: the eleventh message pushes out the oldest, so at most ten are kept.
     */
    private static final int MAX_MESSAGES = 10;
    private static IMMessageCarouselManager sInstance;

    private final LinkedList<V2TIMMessage> mMessages = new LinkedList<>();
    private final IImSDK.IMSDKEventListener mListener = new IImSDK.IMSDKEventListenerAdapter() {
        @Override
        public void onMessageReceived(V2TIMMessage message) {
            // The self user's own messages are skipped, and so are those the SDK marks as not
            // cared about.
            if (message.isSelf() || DataCenter.getInstance().getIMSDK().isNotCareMessage(message)) {
                return;
            }
            mMessages.add(message);
            if (mMessages.size() > MAX_MESSAGES) {
                mMessages.removeFirst();
            }
        }
    };

    private IMMessageCarouselManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static IMMessageCarouselManager getInstance() {
        if (sInstance == null) {
            sInstance = new IMMessageCarouselManager();
        }
        return sInstance;
    }

    /**
     * Oldest first.
     */
    public List<V2TIMMessage> getMessages() {
        // A copy, so a carousel going through it is not affected when new messages arrive or the
        // oldest is removed.
        return new ArrayList<>(mMessages);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // Removing before adding keeps a repeated LoginEvent from registering the listener a
        // second time.
        DataCenter.getInstance().getIMSDK().removeListener(mListener);
        DataCenter.getInstance().getIMSDK().addListener(mListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        DataCenter.getInstance().getIMSDK().removeListener(mListener);
        // Stored messages go with the session; the listener was removed first, so none arrive
        // after the clear.
        mMessages.clear();
    }
}
