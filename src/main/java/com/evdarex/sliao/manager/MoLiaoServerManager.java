/*
 * Keeps at most one call popup on each started screen, in step with two repositories: the pending
 * call order and the recommended call being awaited. show() runs when a BaseActivity starts and on
 * each MoLiaoServerStateChangedEvent for the top activity. It compares the wanted popup with the
 * one in mDialogMap by the identity of its data, and replaces it only when they differ. hide()
 * runs when a screen stops and from each dialog button, and mAnswered keeps the order just
 * answered from being asked again while its room opens.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.event.MoLiaoCallOrderReceivedEvent;
import com.evdarex.datacenter.event.MoLiaoRecommendCallOrderReceivedEvent;
import com.evdarex.datacenter.event.MoLiaoServerStateChangedEvent;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.datacenter.repository.MoLiaoRecommendVideoCallRepository;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.call.dialog.RecommendVideoApplyDialog;
import com.evdarex.sliao.ui.call.dialog.VideoAndVoiceApplyDialog;
import com.evdarex.uikit.activity.BaseActivity;

import io.reactivex.internal.functions.Functions;

import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows what the self user, taking calls, is waiting on over the top screen and follows the user
 * from screen to screen: an incoming call order (answer opens its call room, cancel refuses it) or
 * else a recommended call being offered to the other side (the waiting screen). Both come from the
 * repositories' MoLiaoServerStateChangedEvent.
 */
public class MoLiaoServerManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Both values go as they are to the router each time a call room is opened from the apply
     * popup.
     */
    private static final int FROM_TYPE_CHAT = 1;
    private static final int USER_TYPE_USER = 0;

    /**
     * Created by the first getInstance() call; creating it registers it on both repositories'
     * buses.
     */
    private static MoLiaoServerManager sInstance;
    /**
     * The activity keys are weak, so a screen that is gone does not stay reachable through the
     * key. Each screen holds at most one popup, which hide() dismisses and drops.
     */
    private final WeakHashMap<Activity, Dialog> mDialogMap = new WeakHashMap<>();
    /**
     * The order answered, shown no more while its room opens.
     */
    private MoLiaoCallOrderReceivedEvent mAnswered;

    /**
     * Registering on both buses lets onMoLiaoServerStateChanged hear a change from either
     * repository.
     */
    private MoLiaoServerManager() {
        MoLiaoCallVideoRoomRepository.getInstance().getEventBus().register(this);
        MoLiaoRecommendVideoCallRepository.getInstance().getEventBus().register(this);
    }

    public static MoLiaoServerManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoLiaoServerManager();
        }
        return sInstance;
    }

    private void show(Activity activity) {
        MoLiaoCallOrderReceivedEvent order = MoLiaoCallVideoRoomRepository.getInstance().getOrder();
        // A reference comparison: the answered order may still sit in the repository while its
        // room opens, so it counts as no order, while a new order object shows again.
        if (order == mAnswered) {
            order = null;
        }
        MoLiaoRecommendCallOrderReceivedEvent waiting = MoLiaoRecommendVideoCallRepository.getInstance().getReceivedOrder();
        if (order != null && waiting != null) {
            // the order of the awaited call came: the waiting is over
            MoLiaoRecommendVideoCallRepository.getInstance().clearReceivedOrder();
            return;
        }
        // Leaves the popup in place when it already shows this same order or this same awaited
        // call, compared by identity and not equality, instead of recreating it on every state
        // change.
        Dialog dialog = mDialogMap.get(activity);
        if (order != null && dialog instanceof VideoAndVoiceApplyDialog && ((VideoAndVoiceApplyDialog) dialog).getData() == order
                || waiting != null && dialog instanceof RecommendVideoApplyDialog && ((RecommendVideoApplyDialog) dialog).getData() == waiting) {
            return;
        }
        // Any other popup (stale data or the wrong kind) goes first; with neither an order nor a
        // wait, this is all that happens before the return.
        hide(activity);
        if (order != null) {
            dialog = createApplyDialog(activity, order);
        } else if (waiting != null) {
            RecommendVideoApplyDialog waitingDialog = new RecommendVideoApplyDialog(activity);
            waitingDialog.setData(waiting);
            // Closing the waiting popup gives up the wait by clearing the repository's received
            // order.
            waitingDialog.setListener(d -> MoLiaoRecommendVideoCallRepository.getInstance().clearReceivedOrder());
            dialog = waitingDialog;
        } else {
            return;
        }
        dialog.show();
        // Stored only after show, so hide() on stop or from a button can find and dismiss it.
        mDialogMap.put(activity, dialog);
    }

    private Dialog createApplyDialog(Activity activity, MoLiaoCallOrderReceivedEvent order) {
        // The call id goes to the constructor and the order to setData; show() later compares that
        // data by identity.
        VideoAndVoiceApplyDialog dialog = new VideoAndVoiceApplyDialog(activity, order.getCallId());
        dialog.setData(order);
        dialog.setListener(new VideoAndVoiceApplyDialog.VideoAndVoiceApplyDialogListener() {
            @Override
            public void onConfirm(VideoAndVoiceApplyDialog dialog) {
                // Hides first, then records mAnswered before routing, so the room screen starting
                // next does not pop the same order again.
                hide(activity);
                mAnswered = order;
                // the room's view model answers the order
                if (order.getType() == MoLiaoCallVideoRoomRepository.CALL_TYPE_VOICE) {
                    // The voice type opens the voice room and every other type the video room,
                    // from the current top activity rather than the screen the popup was on.
                    RouterImpl.getInstance().toCallVoiceRoom(ActivityUtils.getTopActivity(), order.getUser(), FROM_TYPE_CHAT, USER_TYPE_USER, false);
                } else {
                    RouterImpl.getInstance().toCallVideoRoom(ActivityUtils.getTopActivity(), order.getUser(), FROM_TYPE_CHAT, USER_TYPE_USER, false);
                }
            }

            @Override
            public void onCancel(VideoAndVoiceApplyDialog dialog) {
                hide(activity);
                // Cancel hangs up through the repository; success is ignored and an error is shown
                // as a toast.
                MoLiaoCallVideoRoomRepository.getInstance().hangup()
                        .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
            }

            // the server times the order out
            @Override
            public void onTimeout(VideoAndVoiceApplyDialog dialog) {
                // A timeout only dismisses the popup; the order in the repository is not touched
                // here.
                hide(activity);
            }
        });
        return dialog;
    }

    private void hide(Activity activity) {
        Dialog dialog = mDialogMap.remove(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only BaseActivity screens get popups; other screens stay bare.
        if (activity instanceof BaseActivity) {
            show(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stopped screen loses its popup; the screen started next gets it back through show().
        hide(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the entry without dismissing it.
        mDialogMap.remove(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoServerStateChanged(MoLiaoServerStateChangedEvent event) {
        // The top activity can be null; the instanceof test then fails and nothing is shown.
        Activity activity = ActivityUtils.getTopActivity();
        if (activity instanceof BaseActivity) {
            show(activity);
        }
    }
}
