/*
 * Gives a voice call's floating window the other user's avatar and a one-second clock. Ticks from
 * a single-thread scheduler post showTime to the view, which reads milliseconds from the shared
 * AtomicLong. A count-started notify begins the clock. Other-close, admin-close, room-closed and
 * refused notifies release and then dismiss the window, with no listener to tell. Detaching the
 * view only releases.
 */
package com.evdarex.sliao.ui.call.model;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomAdminCloseNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomClosedNotify;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.sliao.R;
import com.lzf.easyfloat.EasyFloat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Drives the floating window of a voice call: the other user's avatar and the call time, read
 * each second from the screen's time while the window shows. The window goes away when the call
 * is closed.
 */
public class FloatWindowHelp {
    private final View mView;
    private final AtomicLong mNow;
    private final String mTag;
    private final TextView timeTV;
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mFuture;
    private boolean mClosed;

    public FloatWindowHelp(View view, @Nullable Bitmap avatar, AtomicLong now, String tag) {
        mView = view;
        mNow = now;
        mTag = tag;
        ImageView avatarIV = view.findViewById(R.id.iv_float_avatar);
        timeTV = view.findViewById(R.id.tv_float_time);
        // A null bitmap leaves whatever image the layout already holds.
        if (avatar != null) {
            avatarIV.setImageBitmap(avatar);
        }
        // Unregistered in release, reached from close or from view detach.
        MoLiaoCallVideoRoomRepository.getInstance().getEventBus().register(this);
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching stops the ticks and the subscription but does not dismiss the window.
                release();
            }
        });
    }

    /**
     * Starts showing the time; a second call restarts it. Nothing to show once the call closed.
     */
    public void run() {
        // Once released the scheduler is shut down and would reject a new task, so run returns
        // here.
        if (mClosed) {
            return;
        }
        stopBeforeFutures();
        // Delay 0 shows the time at once. Ticks post to the view since the text must change on the
        // main thread.
        mFuture = mExecutor.scheduleAtFixedRate(() -> mView.post(this::showTime), 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Stops the time updates started before.
     */
    public void stopBeforeFutures() {
        if (mFuture != null) {
            // false does not interrupt a running tick; a showTime already posted may still run.
            mFuture.cancel(false);
            mFuture = null;
        }
    }

    private void showTime() {
        // For example, mNow 61000 ms is 61 s, shown as 01:01.
        long seconds = mNow.get() / 1000;
        timeTV.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * Several notifies may tell of the same end; only the first one closes.
     */
    private void close() {
        if (mClosed) {
            return;
        }
        // release marks the helper closed before dismissing, so later closing notifies return
        // early.
        release();
        if (EasyFloat.isShow(mTag)) {
            EasyFloat.dismiss(mTag, true);
        }
    }

    private void release() {
        if (mClosed) {
            return;
        }
        // Never reset; the helper cannot be reused after this.
        mClosed = true;
        stopBeforeFutures();
        mExecutor.shutdown();
        MoLiaoCallVideoRoomRepository.getInstance().getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallCountStarted(MoLiaoCallCountStartedNotify notify) {
        run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherCloseRoomNotify(MoLiaoCallOtherCloseRoomNotify notify) {
        close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRoomAdminCloseNotify(MoLiaoCallRoomAdminCloseNotify notify) {
        close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRoomClosedNotify(MoLiaoCallRoomClosedNotify notify) {
        close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRefusedNotify(MoLiaoCallRefusedNotify notify) {
        // A refused call also closes this window; the video helper has no handler for it.
        close();
    }
}
