/*
 * Builds and posts the app's notifications on two channels: messages on a high-importance channel,
 * and the upgrade and foreground-service notices on a low-importance one. Every notification comes
 * from one builder that sets the icon, title, text and a tap action opening the launch activity.
 * Posting goes through notify, which checks that notifications are enabled. The foreground-service
 * notification is only built and returned to its caller.
 */
package com.evdarex.sliao.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.notification.LocalNotificationHandler;
import com.evdarex.sliao.util.NotificationUtil;

/**
 * The app's own notifications: new messages while the app is in the background, the progress of
 * an upgrade download, and the ongoing one of the foreground service. A tap opens the app.
 */
public class LocalNotificationManager {
    /**
     * Fixed ids mean a new notification of the same kind replaces the one shown before.
     */
    public static final int ID_FOREGROUND_SERVICE = 1;
    private static final int ID_MESSAGE = 2;
    private static final int ID_UPGRADE = 3;
    private static final String CHANNEL_MESSAGE = "message";
    private static final String CHANNEL_SERVICE = "service";

    private static LocalNotificationManager sInstance;

    private final Context mContext = Utils.getApp();

    private LocalNotificationManager() {
        // Incoming messages are handled by a separate LocalNotificationHandler on
        // VerifyRepository's bus, not by this class.
        VerifyRepository.getInstance().getEventBus().register(new LocalNotificationHandler());
        // Channels exist only from Android O on; earlier versions ignore the channel id passed to
        // the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager manager = mContext.getSystemService(android.app.NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_MESSAGE,
                    mContext.getString(R.string.app_start_notification_channel_message), android.app.NotificationManager.IMPORTANCE_HIGH));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_SERVICE,
                    mContext.getString(R.string.app_start_notification_channel_service), android.app.NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static LocalNotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocalNotificationManager();
        }
        return sInstance;
    }

    public boolean isNotificationEnabled() {
        return NotificationUtil.isNotifyEnabled(mContext);
    }

    /**
     * The latest new message replaces the one shown before.
     */
    public void showNotification(String title, String content) {
        notify(ID_MESSAGE, builder(CHANNEL_MESSAGE, title, content).setAutoCancel(true).build());
    }

    public void showUpgradeNotification(String title, String content) {
        // setOnlyAlertOnce lets progress updates replace the text without alerting again; there is
        // no auto-cancel, so a tap does not remove it, and removeUpgradeNotification cancels it.
        notify(ID_UPGRADE, builder(CHANNEL_SERVICE, title, content).setOnlyAlertOnce(true).build());
    }

    public void removeUpgradeNotification() {
        NotificationManagerCompat.from(mContext).cancel(ID_UPGRADE);
    }

    public Notification createForegroundServiceNotification() {
        // Not passed through notify, so it is built even when notifications are disabled;
        // setOngoing keeps the user from swiping it away.
        return builder(CHANNEL_SERVICE, mContext.getString(R.string.app_name),
                mContext.getString(R.string.app_start_notification_service)).setOngoing(true).build();
    }

    private void notify(int id, Notification notification) {
        // When notifications are disabled, the post is dropped silently.
        if (isNotificationEnabled()) {
            NotificationManagerCompat.from(mContext).notify(id, notification);
        }
    }

    private NotificationCompat.Builder builder(String channel, String title, String content) {
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channel)
                .setSmallIcon(R.drawable.app_start_ic_notification)
                .setContentTitle(title)
                .setContentText(content);
        // Without a launch intent, the notification has no tap action.
        if (launch != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent; FLAG_IMMUTABLE is required from Android 12 on.
            builder.setContentIntent(PendingIntent.getActivity(mContext, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }
}
