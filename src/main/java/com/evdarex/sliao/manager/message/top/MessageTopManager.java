/*
 * Shows incoming IM messages from other users as a short banner through a MessageTopPlayer. After
 * enable registers the IM listener, each accepted message is turned into a MessageTop off the UI
 * path: the sender is looked up and a brief text is resolved. The player then shows the banner and
 * a 3000 ms timer asks it to hide. mMessageShowing works as a busy flag from the start of
 * conversion until hiding completes, so messages that arrive meanwhile are dropped, not queued.
 * pause and resume gate new messages, and disable, also run on logout, unregisters the listener
 * and cancels pending work.
 */
package com.evdarex.sliao.manager.message.top;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.evdarex.uikit.components.ForegroundCountdownTimer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageTopManager
{
    public interface MessageTopPlayer
    {
        void showMessage(MessageTop top);

        void hideMessage(Runnable completion);
    }

    private static MessageTopManager sInstance;

    private boolean isEnabled;
    private boolean isPaused;
    private MessageTopPlayer mPlayer;
    /**
     * Set when conversion starts and cleared by the hide callback, a conversion error, pause
     * during conversion, or cancelShowMessage.
     */
    private V2TIMMessage mMessageShowing;
    private Disposable mDisposable;
    private ForegroundCountdownTimer mTimer;

    private final IMEventListener mIMEventListener = new IMEventListener()
    {
        @Override
        public void onMessageReceived(V2TIMMessage message)
        {
            super.onMessageReceived(message);
            // A message is shown only when the manager is enabled, not paused and idle, the
            // top-message setting is on, and the message is from someone else with a non-empty
            // sender ID.
            if (!isPaused && isEnabled && mMessageShowing == null)
            {
                if (NotifyRepository.getInstance().isMessageTopOpen()
                        && !message.isSelf() && !TextUtils.isEmpty(
                        message.getUserID()))
                {
                    showMessage(message);
                }
            }
        }
    };

    private MessageTopManager()
    {
        // Registers on the event bus so onLogout receives LogoutEvent.
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static MessageTopManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new MessageTopManager();
        }
        return sInstance;
    }

    /**
     * A second enable while already enabled keeps the first player, and the listener is not added
     * twice.
     */
    public void enable(MessageTopPlayer player)
    {
        if (isEnabled)
        {
            return;
        }
        isEnabled = true;
        mPlayer = player;
        TUIKit.addIMEventListener(mIMEventListener);
    }

    public void disable()
    {
        if (!isEnabled)
        {
            return;
        }
        isEnabled = false;
        mPlayer = null;
        TUIKit.removeIMEventListener(mIMEventListener);
        cancelShowMessage();
    }

    /**
     * Only a conversion still in flight is dropped. A banner already shown keeps its timer,
     * because doFinally has already nulled mDisposable.
     */
    public void pause()
    {
        if (isPaused)
        {
            return;
        }
        isPaused = true;
        if (mDisposable != null && !mDisposable.isDisposed())
        {
            mDisposable.dispose();
            mDisposable = null;
            mMessageShowing = null;
        }
    }

    public void resume()
    {
        if (!isPaused)
        {
            return;
        }
        isPaused = false;
    }

    public void hideMessage()
    {
        cancelShowMessage();
    }

    private void showMessage(V2TIMMessage message)
    {
        mMessageShowing = message;
        // doFinally nulls mDisposable on success, error or dispose. So a non-null value means a
        // conversion is still pending.
        mDisposable = convertMessage(mMessageShowing)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() ->
                {
                    mDisposable = null;
                })
                .subscribe(top ->
                {
                    mPlayer.showMessage(top);
                    // The busy flag stays set until the player finishes hiding, three seconds
                    // after showing.
                    startTimer(() ->
                    {
                        mPlayer.hideMessage(() ->
                        {
                            mMessageShowing = null;
                        });
                    });
                }, e ->
                {
                    // Clearing the flag on failure lets the next incoming message be shown.
                    mMessageShowing = null;
                });
    }

    /**
     * Shows a caller-built MessageTop directly, without the enabled, paused or busy checks and
     * without setting mMessageShowing. Its hide timer replaces any running one.
     */
    public void showOnlineMessage(MessageTop top)
    {
        if (mPlayer != null)
        {
            Log.d("TAG","显示顶部消息: "+(top!=null));
            mPlayer.showMessage(top);
            startTimer(() ->
            {
                mPlayer.hideMessage(() ->
                {
                    mMessageShowing = null;
                });
            });

        }
    }

    /**
     * Stops the pending hide timer and any in-flight conversion, then clears the busy flag. The
     * player's hideMessage is not called here.
     */
    private void cancelShowMessage()
    {
        stopTimer();
        if (mDisposable != null)
        {
            mDisposable.dispose();
            mDisposable = null;
        }
        mMessageShowing = null;
    }

    private void startTimer(Runnable complete)
    {
        // Stopping first keeps at most one timer alive.
        stopTimer();
        // The 3000 ms duration and interval are equal, so onTick does no work and only onFinish
        // matters. onFinish nulls mTimer before running complete.
        mTimer = new ForegroundCountdownTimer(3000, 3000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                mTimer = null;
                complete.run();
            }
        };
        mTimer.start();
    }

    private void stopTimer()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private Single<MessageTop> convertMessage(V2TIMMessage message)
    {
        // The sender's IM id is mapped to a user id, user info is fetched preferring local data,
        // and the result is paired with the message's brief text on the main thread.
        return UserRepository.getInstance().getUserInfoPreferLocal(IDConverterUtil.getUserIdByIMId(message.getUserID()))
                .observeOn(AndroidSchedulers.mainThread())
                .map(it -> new MessageTop(it, IMSDKTUIKit.getInstance().resolveMessageBrief(message)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event)
    {
        disable();
    }
}
