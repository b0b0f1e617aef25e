/*
 * Shows a video call's elapsed time in a floating window and removes the window when the call
 * ends. A single-thread scheduler fires once a second and posts showTime to the view, which reads
 * milliseconds from the shared AtomicLong; this class only reads it. The count begins on run or a
 * count-started notify. Closing notifies go through close: it releases (cancels ticks, shuts the
 * scheduler, unregisters), dismisses the EasyFloat window by tag and tells the listener. Detaching
 * the view only releases.
 */
package com.evdarex.sliao.ui.call.model;

import android.view.View;
import android.widget.TextView;

import com.evdarex.datacenter.notify.MoLiaoCallConsumerNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherJoinRoomFailedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomAdminCloseNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomClosedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomPornNotify;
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
 * Drives the floating window of a video call: the call time, read each second from the screen's
 * time while the window shows. When the call is closed (by the other side, the server, a porn
 * kill, no money) the window goes away and the listener is told.
 */
public class FloatVideoWindowHelp {
    private final View mView;
    private final OnCallVideoClose mOnClose;
    /**
     * Call time in milliseconds, shared with the owner; read on the main thread in showTime.
     */
    private final AtomicLong mNow;
    private final String mTag;
    private final TextView timeTV;
    /**
     * Shut down in release and never restarted, so one helper serves one window only.
     */
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mFuture;
    /**
     * Set once by release and never cleared; makes run, close and release return early afterwards.
     */
    private boolean mClosed;

    public FloatVideoWindowHelp(View view, OnCallVideoClose onClose, AtomicLong now, String tag) {
        mView = view;
        mOnClose = onClose;
        mNow = now;
        mTag = tag;
        timeTV = view.findViewById(R.id.tv_float_time);
        MoLiaoCallVideoRoomRepository.getInstance().getEventBus().register(this);
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching only stops the work: the window is not dismissed here and the listener
                // is not told.
                release();
            }
        });
    }

    /**
     * Starts showing the time; a second call restarts it. Nothing to show once the call closed.
     */
    public void run() {
        // A shut-down scheduler rejects new tasks, so run must stop here once released.
        if (mClosed) {
            return;
        }
        stopBeforeFutures();
        // Delay 0 shows the time at once, then every second. Each tick posts to the view because
        // the text must change on the main thread, not the scheduler's.
        mFuture = mExecutor.scheduleAtFixedRate(() -> mView.post(this::showTime), 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Stops the time updates started before.
     */
    public void stopBeforeFutures() {
        if (mFuture != null) {
            // false lets a tick already running finish rather than interrupting it; a showTime
            // already posted may still run once.
            mFuture.cancel(false);
            mFuture = null;
        }
    }

    private void showTime() {
        // For example, 125000 ms is 125 s, shown as 02:05. Past 99 minutes the minutes just take
        // more digits: 6000 s shows 100:00.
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
        // release sets mClosed first, so a notify arriving during dismiss or onClose returns at
        // once.
        release();
        if (EasyFloat.isShow(mTag)) {
            EasyFloat.dismiss(mTag, true);
        }
        // The listener is told only on this path, never on view detach.
        mOnClose.onClose();
    }

    private void release() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        stopBeforeFutures();
        mExecutor.shutdown();
        MoLiaoCallVideoRoomRepository.getInstance().getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherCloseRoom(MoLiaoCallOtherCloseRoomNotify notify) {
        close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRoomPorn(MoLiaoCallRoomPornNotify notify) {
        // A null payload or a kill flag that is not TRUE leaves the window open.
        if (notify.getData() != null && Boolean.TRUE.equals(notify.getData().getKill())) {
            close();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherCloseRoomNotify(MoLiaoCallOtherCloseRoomNotify notify) {
        // Receives the same notify type as onMoLiaoCallOtherCloseRoom; the mClosed check makes the
        // second call return.
        close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRoomAdminCloseNotify(MoLiaoCallRoomAdminCloseNotify notify) {
        close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallConsumerNotEnoughMoney(MoLiaoCallConsumerNotEnoughMoneyNotify notify) {
        close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallCountStarted(MoLiaoCallCountStartedNotify notify) {
        // A repeated count start restarts the ticks; after close it does nothing.
        run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherJoinRoomFailed(MoLiaoCallOtherJoinRoomFailedNotify notify) {
        close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRoomClosedNotify(MoLiaoCallRoomClosedNotify notify) {
        close();
    }
}
