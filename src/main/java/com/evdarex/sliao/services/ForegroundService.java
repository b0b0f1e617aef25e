package com.evdarex.sliao.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evdarex.sliao.manager.LocalNotificationManager;

/**
 * The foreground service ForegroundServiceManager runs: only its ongoing notification, which keeps
 * the app's process in the foreground.
 */
public class ForegroundService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(LocalNotificationManager.ID_FOREGROUND_SERVICE, LocalNotificationManager.getInstance().createForegroundServiceNotification());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
