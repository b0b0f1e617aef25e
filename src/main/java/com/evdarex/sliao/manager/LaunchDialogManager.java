/*
 * As an activity lifecycle callback it reacts only to MainActivity starts: the first start of each
 * MainActivity instance creates an OrderTaskManager, adds three launch tasks in the order gift
 * bag, sign-in, first-recharge discount, and starts it. Each task is handed a completion runnable
 * and calls it either when it decides to skip or once its dialog closes. The weak map records
 * which activity instances already have a queue, so later starts of the same instance do not
 * replay the prompts.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.OrderTaskManager;
import com.evdarex.datacenter.manager.task.MoLiaoTaskRegisterInfo;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.widget.NewUserGiftBagDialog;
import com.evdarex.sliao.ui.widget.UserSignInDialog;
import com.evdarex.sliao.ui.widget.UserSignSuccessDialog;
import com.evdarex.sliao.util.FirstRechargeDiscountHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.WeakHashMap;

/*
    该管理器用来管理首页弹窗的按顺序弹出
 */
public class LaunchDialogManager implements Application.ActivityLifecycleCallbacks {

    private static LaunchDialogManager sInstance;
    /**
     * Maps each MainActivity instance to its task queue; a lookup hit means the launch sequence
     * was already started for that instance.
     */
    private final WeakHashMap<Activity, OrderTaskManager> mMap = new WeakHashMap<>();

    private LaunchDialogManager() {

    }

    public static LaunchDialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new LaunchDialogManager();
        }
        return sInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof MainActivity) {
            OrderTaskManager otm = mMap.get(activity);
            // onActivityStarted fires on every return to the foreground, so this check limits the
            // sequence to the first start; a recreated MainActivity is a new key and runs it
            // again.
            if (otm == null) {
                MainActivity mainActivity = (MainActivity) activity;
                otm = new OrderTaskManager();
                // Recorded before tasks are added and started, so the entry already exists while
                // the first task runs.
                mMap.put(activity, otm);
                otm.addTask(new RegisterInfoTask(mainActivity));
                otm.addTask(new SignTask(mainActivity));
                otm.addTask(new FirstRechargeDiscountTask(mainActivity));
                otm.start();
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

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Shows the new-user gift bag when registration info reports the offer open and not yet
     * awarded.
     */
    private static class RegisterInfoTask implements OrderTaskManager.ITask {

        private final ComponentActivity mActivity;
        /**
         * Kept in a field because the gift bag dialog's dismiss listener completes the task later.
         */
        private Runnable onComplete;

        public RegisterInfoTask(ComponentActivity activity) {
            mActivity = activity;
        }

        @Override
        public void execute(Runnable onComplete) {
            this.onComplete = onComplete;
            // Disposed on ON_DESTROY, so if the activity is destroyed before the reply neither
            // callback runs and completion is not signalled.
            MoLiaoRepository.getInstance().getRegisterInfo()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mActivity, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(
                            infoOptional -> {
                                if (infoOptional.isPresent()) {
                                    MoLiaoTaskRegisterInfo info = infoOptional.get();
                                    // For example open true and award false shows the dialog; an
                                    // absent record, a closed offer or an already granted award
                                    // skips to completion.
                                    if (info.isOpen() && !info.isAward()) {
                                        showNewUserGiftBagDialog(info.getId(), info.getNum());
                                        // Returns so completion waits for the dialog's dismissal
                                        // instead of firing now.
                                        return;
                                    }
                                }
                                onComplete.run();
                            },
                            e -> {
                                // A failed request is toasted but still completes the task.
                                CentralHub.getService(IToast.class).toastThrowable(e);
                                onComplete.run();
                            }
                    );
        }

        private void showNewUserGiftBagDialog(int giftBagId, double awardNum) {
            NewUserGiftBagDialog dialog = new NewUserGiftBagDialog(mActivity, giftBagId, awardNum);
            // Completion is tied to dismissal, however the dialog is closed.
            dialog.setOnDismissListener(d -> onComplete.run());
            dialog.show();
        }
    }

    /**
     * Offers the daily sign-in when the repository says the prompt should show and the server's
     * sign info allows it; a successful sign-in is followed by a success dialog.
     */
    private static class SignTask implements OrderTaskManager.ITask {

        private final ComponentActivity mActivity;
        private Runnable onComplete;

        public SignTask(ComponentActivity activity) {
            mActivity = activity;
        }

        @Override
        public void execute(Runnable onComplete) {
            this.onComplete = onComplete;
            //签到
            if (MoLiaoRepository.getInstance().shouldShowSignInfo()) {
                // Only queried when shouldShowSignInfo is true; otherwise the else branch
                // completes the task at once.
                MoLiaoRepository.getInstance().getSignInfo()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mActivity, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(
                                signInfoBean -> {
                                    // Skips when the feature is off, seven or more sign-ins are
                                    // counted, or today is already signed; for example count 3,
                                    // not signed today, feature on shows the dialog, while count 7
                                    // skips.
                                    if (!signInfoBean.getIsFuncOpen()
                                            || signInfoBean.getSignCount() >= 7
                                            || signInfoBean.isTodaySigned()) {
                                        onComplete.run();
                                    } else {
                                        showUserSignInDialog();
                                    }
                                },
                                e -> {
                                    CentralHub.getService(IToast.class).toastThrowable(e);
                                    onComplete.run();
                                }
                        );
            } else {
                onComplete.run();
            }
        }

        private void showUserSignInDialog() {
            // Marks the prompt as shown before display, so it counts even if the user cancels.
            MoLiaoRepository.getInstance().setSignInfoShowed();
            UserSignInDialog dialog = new UserSignInDialog(mActivity);
            // Completion comes from cancel here or, after signing in, from the success dialog that
            // receives the url.
            dialog.setListener(this::showUserSignSuccessDialog);
            dialog.setOnCancelListener(d -> onComplete.run());
            dialog.show();
        }

        private void showUserSignSuccessDialog(String url) {
            UserSignSuccessDialog dialog = new UserSignSuccessDialog(mActivity, url);
            // Confirm opens the task screen and then completes the task; cancel completes it
            // without navigating.
            dialog.setListener(d -> {
                RouterImpl.getInstance().toUserTaskActivity(mActivity);
                onComplete.run();
            });
            dialog.setOnCancelListener(d -> onComplete.run());
            dialog.show();
        }
    }

    /**
     * Shows the first-recharge discount dialog while the locally stored deadline is still ahead of
     * server time.
     */
    private static class FirstRechargeDiscountTask implements OrderTaskManager.ITask {

        private final ComponentActivity mActivity;

        public FirstRechargeDiscountTask(ComponentActivity activity) {
            mActivity = activity;
        }

        @Override
        public void execute(Runnable onComplete) {
            //新人首充
            long deadline = SelfRepository.getInstance().getSelfFirstRechargeDiscountDeadlineFromLocal();
            // Strictly greater, so a deadline equal to server time counts as expired; for example
            // deadline 1000 against server time 900 shows the dialog and passes it onComplete.
            if (deadline > CommonRepository.getInstance().getServerTime()) {
                //在有效期内
                FirstRechargeDiscountHelper.showFirstRechargeDiscountDialog(mActivity, null, onComplete, null);
            } else {
                // A past deadline completes the task at once.
                onComplete.run();
            }
        }
    }
}
