/*
 * Turns incoming instant messages and resolved system notices into user alerts. In the foreground
 * the alert is a sound and vibration; in the background it is a local notification. An IM event
 * listener, registered in the constructor, sends each message not sent by this account through a
 * shared throttle and resolves the sender's display name. For group messages it first asks the IM
 * group manager whether the group is set to receive without notifying. Pending lookups are tracked
 * in one CompositeDisposable through subscribeTracked, and a logout event cancels them all. Since
 * registration happens in the constructor, alerts start only after getInstance is first called.
 */
package com.evdarex.sliao.manager;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IAudioPlayer;
import com.evdarex.centralhub.services.IErrorHandler;
import com.evdarex.core.utils.Throttle;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.ResolvedSystemNotifyAddedEvent;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.push.Push;
import com.evdarex.sliao.R;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.evdarex.uikit.util.VibrateUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NotificationManager {
    private static NotificationManager sInstance;

    /**
     * Holds every lookup still pending from subscribeTracked. It is replaced, not reused, after
     * logout, because a disposed CompositeDisposable immediately disposes anything added to it
     * later.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * One Throttle instance gates both IM messages and system notices, so the two sources share
     * the same window.
     */
    private final Throttle mMessageThrottle = new Throttle(1000);

    /**
     * The constructor registers the IM listener and event bus subscribers, so this first call is
     * what starts alerting.
     */
    public static NotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationManager();
        }
        return sInstance;
    }

    private NotificationManager() {
        TUIKit.addIMEventListener(new IMEventListener() {
            @Override
            public void onMessageReceived(V2TIMMessage msg) {
                super.onMessageReceived(msg);
                // Messages sent by the current account never produce an alert.
                if (!msg.isSelf()) {
                    mMessageThrottle.run(() -> {
                        // A message with no sender goes to the error handler service and produces
                        // no alert.
                        if (TextUtils.isEmpty(msg.getSender())) {
                            CentralHub.getService(IErrorHandler.class).onMessageSenderEmpty(msg);
                        } else {
                            Single<String> showNameSingle;
                            // The administrator sender is shown with the system notification
                            // string instead of looking up a user record.
                            if ("administrator".equals(msg.getSender())) {
                                showNameSingle = Single.just(
                                        Utils.getApp().getString(R.string.app_notification_system)
                                );
                            } else {
                                // Converts the IM ID to a numeric user ID and loads that user,
                                // preferring the local copy. The show name is then delivered on
                                // the main thread.
                                showNameSingle = UserRepository.getInstance().getUserInfoPreferLocal(
                                        IDConverterUtil.getUserIdByIMId(msg.getSender())
                                )
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map(TUser::getShowName);
                            }
                            subscribeTracked(
                                    showNameSingle,
                                            senderName -> {
                                                // A null group ID marks a one-to-one message, which
                                                // alerts without the mute check.
                                                if (msg.getGroupID() == null) {
                                                    // If converting the sender ID throws, the catch
                                                    // falls back to the overload that skips the intimacy
                                                    // lookup.
                                                    try {
                                                        long senderId = IDConverterUtil.getUserIdByIMId(msg.getSender());
                                                        onNewMessage(senderId, senderName, IMSDKTUIKit.getInstance().resolveMessageBrief(msg).toString());
                                                    } catch (Exception exception) {
                                                        onNewMessage(senderName, IMSDKTUIKit.getInstance().resolveMessageBrief(msg).toString());
                                                    }
                                                } else {
                                                    // A group message alerts only when the group's
                                                    // receive option is not receive-without-notify.
                                                    // Lookup errors are only printed.
                                                    subscribeTracked(
                                                            isGroupMute(msg.getGroupID())
                                                                    .observeOn(AndroidSchedulers.mainThread()),
                                                                            isMute -> {
                                                                                if (!isMute) {
                                                                                    try {
                                                                                        long senderId = IDConverterUtil.getUserIdByIMId(msg.getSender());
                                                                                        onNewMessage(senderId, senderName, IMSDKTUIKit.getInstance().resolveMessageBrief(msg).toString());
                                                                                    } catch (Exception exception) {
                                                                                        onNewMessage(senderName, IMSDKTUIKit.getInstance().resolveMessageBrief(msg).toString());
                                                                                    }
                                                                                }
                                                                            },
                                                                            Throwable::printStackTrace
                                                    );
                                                }
                                            },
                                            Throwable::printStackTrace
                            );
                        }
                    });
                }
            }
        });
        NotifyRepository.getInstance().getEventBus().register(this);
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    //亲密度大于10时才播放提示音和振动
    private void onNewMessage(long senderId, String senderName, String message) {
        if (AppUtils.isAppForeground()) {
            Log.d("TAG", "新消息通知: " + message);
            TUserIntimacyInfo userIntimacyInfo = null;
            try {
                userIntimacyInfo = UserRepository.getInstance().getUserIntimacyInfosNullable(
                        Collections.singleton(senderId),
                        true
                ).get(0);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // Any failure in the lookup leaves the info null, including an empty list at get(0).
            // Intimacy is then 0, which suppresses sound and vibration.
            double intimacy = userIntimacyInfo == null ? 0D : userIntimacyInfo.getIntimacy();
            if (NotifyRepository.getInstance().isMessageSoundOpen() && intimacy > 10) {
                CentralHub.getService(IAudioPlayer.class).playResSound(R.raw.app_sound_message, false);
            }
            if (NotifyRepository.getInstance().isMessageVibrationOpen() && intimacy > 10) {
                VibrateUtils.vibrate(new long[]{0, 300}, -1);
            }
        } else {
            // A local notification is shown only when message notifications are enabled and Push
            // reports it is not accessed.
            if (NotifyRepository.getInstance().isMessageNotifyOpen() && !Push.getInstance().isPushAccessed()) {
                LocalNotificationManager.getInstance().showNotification(senderName, message);
            }
        }
    }

    /**
     * The observer is added to mDisposable before subscribing and removes itself on success or
     * error, so the container holds only pending work for logout to cancel. An exception from
     * either consumer is rethrown if fatal; otherwise it goes to RxJavaPlugins.onError.
     */
    private <T> void subscribeTracked(Single<T> single, Consumer<? super T> successConsumer, Consumer<? super Throwable> errorConsumer) {
        // Captured locally so the observer deletes itself from the container it was added to, even
        // if onLogout has swapped mDisposable in the meantime.
        CompositeDisposable composite = mDisposable;
        DisposableSingleObserver<T> observer = new DisposableSingleObserver<T>() {
            @Override
            public void onSuccess(T value) {
                composite.delete(this);
                try {
                    successConsumer.accept(value);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }

            @Override
            public void onError(Throwable e) {
                composite.delete(this);
                try {
                    errorConsumer.accept(e);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        };
        // Adding before subscribing matters. A Single that completes synchronously would otherwise
        // call delete before add, leaving a finished observer in the container.
        composite.add(observer);
        single.subscribe(observer);
    }

    //无法取得发送者id时的提醒
    private void onNewMessage(String senderName, String message) {
        if (AppUtils.isAppForeground()) {
            Log.d("TAG", "新消息通知: " + message);
            if (NotifyRepository.getInstance().isMessageSoundOpen()) {
                CentralHub.getService(IAudioPlayer.class).playResSound(R.raw.app_sound_message, false);
            }
            if (NotifyRepository.getInstance().isMessageVibrationOpen()) {
                VibrateUtils.vibrate(new long[]{0, 300}, -1);
            }
        } else {
            if (NotifyRepository.getInstance().isMessageNotifyOpen() && !Push.getInstance().isPushAccessed()) {
                LocalNotificationManager.getInstance().showNotification(senderName, message);
            }
        }
    }

    /**
     * Emits true when the group's receive option equals V2TIM_GROUP_RECEIVE_NOT_NOTIFY_MESSAGE.
     * Only the first result is read because only one ID is requested. An SDK error becomes an
     * ApiException with code 1 and the SDK message.
     */
    private Single<Boolean> isGroupMute(String groupId) {
        return Single.<Boolean>create(emitter -> {
            V2TIMManager.getGroupManager().getGroupsInfo(
                    Collections.singletonList(groupId),
                    new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                        @Override
                        public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                            V2TIMGroupInfoResult result = v2TIMGroupInfoResults.get(0);
                            emitter.onSuccess(result.getGroupInfo().getRecvOpt() == V2TIMGroupInfo.V2TIM_GROUP_RECEIVE_NOT_NOTIFY_MESSAGE);
                        }

                        @Override
                        public void onError(int i, String s) {
                            emitter.onError(new ApiException(1, s));
                        }
                    }
            );
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * System notice content is parsed as HTML by Jsoup, and only its text is shown under the
     * notice title. It alerts through the overload without intimacy and shares the message
     * throttle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResolvedSystemNotifyAdded(ResolvedSystemNotifyAddedEvent event) {
        mMessageThrottle.run(() -> {
            String senderName = Utils.getApp().getString(R.string.app_message_notice);
            Document jsoup = Jsoup.parse(event.getData().getContent());
            String message = jsoup.text();
            onNewMessage(senderName, message);
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Cancels all pending name and mute lookups so that no alert fires for the previous
        // session.
        mDisposable.dispose();
        mDisposable = new CompositeDisposable();
    }
}
