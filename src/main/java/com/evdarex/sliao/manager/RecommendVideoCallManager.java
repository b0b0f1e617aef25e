/*
 * Shows a recommended video call offer as a dialog over the current activity and handles the
 * user's answer. Once registered as activity lifecycle callbacks, it tracks readiness: starting
 * MainActivity enables offers and starting LoginActivity disables them. Each start of a
 * BaseActivity shows the repository's pending order, and each stop hides it. A repository event
 * bus subscriber shows or hides the dialog when the offer state changes. Confirming loads the
 * offering user, applies for the call and opens the video call room.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.resource.IDyResourceHelper;
import com.evdarex.datacenter.event.MoLiaoRecommendVideoCallStateChangedEvent;
import com.evdarex.datacenter.notify.MoLiaoMQTTRecommendVideoCallNotify;
import com.evdarex.datacenter.repository.MoLiaoRecommendVideoCallRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.call.dialog.RecommendVideoCallDialog;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.uikit.activity.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendVideoCallManager implements Application.ActivityLifecycleCallbacks {
    private static RecommendVideoCallManager sInstance;
    /**
     * Set by a MainActivity start and cleared by a LoginActivity start. Offers are shown only
     * while it is true.
     */
    private boolean mApplyReady;
    /**
     * Keyed weakly by activity, so an entry does not keep a finished activity alive.
     * onActivityDestroyed also removes the entry explicitly.
     */
    private final WeakHashMap<Activity, RecommendVideoCallDialog> mDialogMap = new WeakHashMap<>();

    public static RecommendVideoCallManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecommendVideoCallManager();
        }
        return sInstance;
    }

    private RecommendVideoCallManager() {
        MoLiaoRecommendVideoCallRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof MainActivity) {
            mApplyReady = true;
        } else if (activity instanceof LoginActivity) {
            mApplyReady = false;
        }
        // Activities that are not BaseActivity never show the dialog. Showing on every start
        // restores an offer that was hidden when the previous activity stopped.
        if (mApplyReady && (activity instanceof BaseActivity)) {
            MoLiaoMQTTRecommendVideoCallNotify.Data data = MoLiaoRecommendVideoCallRepository.getInstance().getOrder();
            if (data != null) {
                showOrderApplyDialog(activity, data);
            }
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
        // A stopped activity keeps no dialog. The offer is shown again from the repository on the
        // next start.
        if (activity instanceof BaseActivity) {
            hideOrderApplyDialog(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mDialogMap.remove(activity);
    }

    /**
     * If a dialog already exists for this activity, only its data is updated, so repeated events
     * do not stack dialogs.
     */
    private void showOrderApplyDialog(Activity activity, MoLiaoMQTTRecommendVideoCallNotify.Data data) {
        RecommendVideoCallDialog dialog = mDialogMap.get(activity);
        if (dialog == null) {
            dialog = new RecommendVideoCallDialog(activity);
            dialog.setData(data);
            dialog.setTips("fsfasfasfasfdasfas");
            dialog.setListener(new RecommendVideoCallDialog.Listener() {
                @Override
                public void onCancel(RecommendVideoCallDialog dialog) {
                    // Each listener callback first dismisses and unmaps the dialog. Cancel then
                    // reports the refusal to the repository and toasts any error.
                    hideOrderApplyDialog(activity);
                    MoLiaoMQTTRecommendVideoCallNotify.Data data = dialog.getData();
                    MoLiaoRecommendVideoCallRepository.getInstance().refuse(data.getNotifyId())
                            .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
                }

                @Override
                public void onConfirm(RecommendVideoCallDialog dialog) {
                    hideOrderApplyDialog(activity);
                    // If the video module is not ready, the offer is dismissed without applying
                    // for it or refusing it.
                    if (!CentralHub.getService(IDyResourceHelper.class).checkVideoCallReady()) {
                        CentralHub.getService(IToast.class).toastInfo(R.string.app_common_video_module_not_init);
                        return;
                    }
                    MoLiaoMQTTRecommendVideoCallNotify.Data data = dialog.getData();
                    CentralHub.getService(ILoading.class).showLoading();
                    // The user is fetched first, and applyRecommend's result is mapped back to
                    // that user, so the room opens only if both calls succeed. doFinally hides the
                    // loading indicator on success or error.
                    UserRepository.getInstance().getUserInfoPreferLocal(data.getUser().getUserId())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(user -> {
                                return MoLiaoRecommendVideoCallRepository.getInstance().applyRecommend(data.getNotifyId())
                                        .map(succeed -> user);
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                            .subscribe(
                                    user -> {
                                        // Opens the call room from whatever activity is on top
                                        // when the chain completes.
                                        RouterImpl.getInstance()
                                                .toCallVideoRoom(ActivityUtils.getTopActivity(),
                                                        user,
                                                        2,
                                                        0,
                                                        true);
                                    },
                                    CentralHub.getService(IToast.class)::toastThrowable
                            );
                }

                @Override
                public void onTimeout(RecommendVideoCallDialog dialog) {
                    hideOrderApplyDialog(activity);
                }
            });
            dialog.show();
            mDialogMap.put(activity, dialog);
        } else {
            dialog.setData(data);
        }
    }

    private void hideOrderApplyDialog(Activity activity) {
        RecommendVideoCallDialog dialog = mDialogMap.get(activity);
        if (dialog != null) {
            dialog.dismiss();
            mDialogMap.remove(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoRecommendVideoCallStateChanged(MoLiaoRecommendVideoCallStateChangedEvent event) {
        Activity activity = ActivityUtils.getTopActivity();
        // Only state 1 shows the pending order. Any other state hides the dialog on the top
        // activity.
        if (event.getState() != 1) {
            hideOrderApplyDialog(activity);
        } else {
            MoLiaoMQTTRecommendVideoCallNotify.Data data = MoLiaoRecommendVideoCallRepository.getInstance().getOrder();
            // Showing also requires the app to be in the foreground and mApplyReady to be set.
            if (AppUtils.isAppForeground() && mApplyReady) {
                if (activity instanceof BaseActivity) {
                    showOrderApplyDialog(activity, data);
                }
            }
        }
    }
}
