/*
 * Shows a tip dialog over the current top activity whenever the server reports that an unread,
 * greeting or refused-video-call limit was hit; every event shares one title and picks its own
 * content text.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.datacenter.event.IMGreetLimitedEvent;
import com.evdarex.datacenter.event.IMUnreadLimitedEvent;
import com.evdarex.datacenter.event.IMVideoCallRefusedLimitedEvent;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CommonTipDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Explains the server's limits on chatting when it refuses a request for one of them.
 */
public class IMErrorEventManager {
    private static IMErrorEventManager sInstance;

    private IMErrorEventManager() {
        // Registered only on VerifyRepository's bus, so limit events are received only after
        // getInstance has run.
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static IMErrorEventManager getInstance() {
        if (sInstance == null) {
            sInstance = new IMErrorEventManager();
        }
        return sInstance;
    }

    private void showTip(int contentId) {
        // With no activity in front, the tip is dropped, not saved for later.
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            return;
        }
        // Each event builds a new dialog, so several events in a row stack several dialogs.
        CommonTipDialog dialog = new CommonTipDialog(activity);
        dialog.setTitle(R.string.app_start_im_limited_title);
        dialog.setContent(activity.getString(contentId));
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMUnreadLimited(IMUnreadLimitedEvent event) {
        showTip(R.string.app_start_im_unread_limited);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMGreetLimited(IMGreetLimitedEvent event) {
        showTip(R.string.app_start_im_greet_limited);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMVideoCallRefusedLimited(IMVideoCallRefusedLimitedEvent event) {
        showTip(R.string.app_start_im_video_call_refused_limited);
    }
}
