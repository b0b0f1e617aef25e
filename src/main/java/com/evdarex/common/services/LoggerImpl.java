/*
 * Maps each level onto android.util.Log: v, i, w and e go to Log.v, Log.i, Log.w and Log.e. The
 * three-argument e passes the throwable on so its stack trace is logged. Nothing is filtered or
 * buffered here.
 */
package com.evdarex.common.services;

import android.util.Log;

import androidx.annotation.NonNull;

import com.evdarex.centralhub.services.ILogger;

/**
 * ILogger on Android's log.
 */
public class LoggerImpl implements ILogger {
    private static LoggerImpl sInstance;

    private LoggerImpl() {

    }

    @NonNull
    public static LoggerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new LoggerImpl();
        }
        return sInstance;
    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
