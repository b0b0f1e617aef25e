package com.evdarex.uikit.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Countdown that only runs while the app is in the foreground: it pauses when the app goes to the
 * background and goes on with the time left when it comes back. Like CountDownTimer, onTick comes
 * at once and then every countDownInterval ms, and onFinish when the time is up.
 */
public abstract class ForegroundCountdownTimer implements Utils.OnAppStatusChangedListener {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private long mMillisLeft;
    private long mStopTime;
    private boolean mIsRunning;
    private boolean mIsTicking;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long left = mStopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                cancel();
                onFinish();
                return;
            }
            onTick(left);
            mHandler.postDelayed(this, Math.min(left, mCountdownInterval));
        }
    };

    public ForegroundCountdownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts from the full time again, also when already running.
     */
    public void start() {
        cancel();
        mIsRunning = true;
        mMillisLeft = mMillisInFuture;
        AppUtils.registerAppStatusChangedListener(this);
        if (AppUtils.isAppForeground()) {
            resume();
        }
    }

    public void cancel() {
        if (mIsRunning) {
            mIsRunning = false;
            pause();
            AppUtils.unregisterAppStatusChangedListener(this);
        }
    }

    @Override
    public void onForeground(Activity activity) {
        if (mIsRunning) {
            resume();
        }
    }

    @Override
    public void onBackground(Activity activity) {
        if (mIsRunning) {
            pause();
        }
    }

    private void resume() {
        if (!mIsTicking) {
            mIsTicking = true;
            mStopTime = SystemClock.elapsedRealtime() + mMillisLeft;
            mHandler.post(mTick);
        }
    }

    private void pause() {
        if (mIsTicking) {
            mIsTicking = false;
            mMillisLeft = Math.max(0, mStopTime - SystemClock.elapsedRealtime());
            mHandler.removeCallbacks(mTick);
        }
    }
}
