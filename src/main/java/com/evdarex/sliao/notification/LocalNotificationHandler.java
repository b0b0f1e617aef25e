package com.evdarex.sliao.notification;

import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.event.LoginEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Removes the notifications of an earlier session when a user logs in, so no message of another
 * account stays in the notification shade. LocalNotificationManager registers it.
 */
public class LocalNotificationHandler {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        NotificationManagerCompat.from(Utils.getApp()).cancelAll();
    }
}
