/*
 * Shows an app upgrade dialog on the top activity when a NeedUpgradeEvent arrives, then carries
 * out the chosen upgrade. onNeedUpgrade checks the version through CommonRepository, registering
 * the config provider first if none exists. It calls showDialog only when an AndroidBean comes
 * back. On confirm, the app market is opened if the bean allows it, and the process exits two
 * seconds after a successful launch. Otherwise the package is downloaded, with progress shown on
 * the button and in a notification, and then installed. The must flag only decides whether the
 * cancel button is hidden during the download.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.AndroidBean;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.event.NeedUpgradeEvent;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.sliao.ui.widget.AppUpgradeDialog;
import com.evdarex.sliao.util.MarketUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradeDialogManager {
    private static UpgradeDialogManager sInstance;
    /**
     * One dialog per activity. An entry is removed when its activity is destroyed, so the activity
     * and its dialog can be collected.
     */
    private final WeakHashMap<Activity, AppUpgradeDialog> mDialogMap = new WeakHashMap<>();

    public static UpgradeDialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpgradeDialogManager();
        }
        return sInstance;
    }

    private UpgradeDialogManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    /**
     * The listener is replaced on every call. A repeated call for the same activity keeps the
     * existing dialog, which still shows its first bean, but the new bean and callback drive the
     * buttons.
     */
    public void showDialog(AndroidBean androidBean, UpgradeDialogListener listener) {
        Activity activity = ActivityUtils.getTopActivity();
        AppUpgradeDialog dialog = mDialogMap.get(activity);
        if (dialog == null) {
            dialog = new AppUpgradeDialog(activity, androidBean);
            dialog.show();
            mDialogMap.put(activity, dialog);
            // Registered only when a new dialog is created, so each mapped activity gets one
            // removal callback.
            ActivityUtils.addActivityLifecycleCallbacks(activity, new Utils.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    mDialogMap.remove(destroyed);
                }
            });
        }
        dialog.setListener(new AppUpgradeDialog.AppUpgradeDialogListener() {
            @Override
            public void onCancel(AppUpgradeDialog dialog) {
                // Cancel dismisses and unmaps the dialog, then lets the caller continue through
                // onNext. With a null listener, as from onNeedUpgrade, nothing follows.
                hideDialog(activity);
                if (listener != null) {
                    listener.onNext();
                }
            }

            @Override
            public void onConfirm(AppUpgradeDialog dialog) {
                // Mandatory and optional upgrades run the same market-then-download sequence and
                // differ only in how they handle the cancel button.
                if (androidBean.getMust()) {
                    //点击后做跳转市场操作,
                    if (Boolean.TRUE.equals(androidBean.getMarket())) {
                        // If the market cannot be started, control falls through to the direct
                        // download below.
                        boolean success = MarketUtils.getTools().startMarket(activity);
                        if (success) {
                            //判断是否跳转，并且将程序结束
                            Executors.newSingleThreadScheduledExecutor().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    System.exit(0);
                                }
                            }, 2, TimeUnit.SECONDS);
                        }
                        if (success) return;
                    }
                    // The confirm button is disabled and reused as a progress label, starting at
                    // 0%, until download and install finish or fail.
                    dialog.enableConfirm(false);
                    dialog.setConfirm("0%");
                    CommonRepository.getInstance().downloadApp(androidBean.getDownloadUrl(), (current, progress) -> {
                        // Float division avoids truncating to 0 before the multiply, and the cast
                        // drops the fraction. For example, 512 of 2048 gives 25. A total of 0
                        // gives NaN or infinity, which casts to 0 or Integer.MAX_VALUE.
                        int percent = (int) (current * 1F / progress * 100);
                        dialog.setConfirm(percent + "%");
                        LocalNotificationManager.getInstance().showUpgradeNotification(
                                Utils.getApp().getString(R.string.app_name),
                                I18nUtil.formatString(Utils.getApp().getString(R.string.app_notification_body_upgrade), percent));
                    }).observeOn(AndroidSchedulers.mainThread())
                            .flatMap(apkPath -> {
                                // When the download succeeds, the progress notification is
                                // replaced with a download-complete one, and the APK path goes to
                                // installApp.
                                LocalNotificationManager.getInstance().removeUpgradeNotification();
                                LocalNotificationManager.getInstance().showUpgradeNotification(
                                        Utils.getApp().getString(R.string.app_name),
                                        Utils.getApp().getString(R.string.app_notification_body_download_success)
                                );
                                return CommonRepository.getInstance().installApp(apkPath);
                            })
                            .doFinally(() -> {
                                // Clears the upgrade notification whether the install succeeds or
                                // fails.
                                LocalNotificationManager.getInstance().removeUpgradeNotification();
                            })
                            .subscribe(
                                    success -> {
                                        // Both outcomes re-enable the button, showing either the
                                        // confirm text or a retry label, so the sequence can be
                                        // run again.
                                        dialog.enableConfirm(true);
                                        dialog.setConfirm(Utils.getApp().getString(R.string.app_dialog_upgrade_confirm));
                                    },
                                    throwable -> {
                                        CentralHub.getService(IToast.class).toastThrowable(throwable);
                                        dialog.enableConfirm(true);
                                        dialog.setConfirm(Utils.getApp().getString(R.string.app_common_retry));
                                    }
                            );
                } else {
                    //点击后做跳转市场操作,
                    if (Boolean.TRUE.equals(androidBean.getMarket())) {
                        boolean success = MarketUtils.getTools().startMarket(activity);
                        if (success) {
                            //判断是否跳转，并且将程序结束
                            Executors.newSingleThreadScheduledExecutor().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    System.exit(0);
                                }
                            }, 2, TimeUnit.SECONDS);
                        }
                        if (success) return;
                    }
                    // Only the optional upgrade hides cancel, so the dialog cannot be cancelled
                    // mid-download. Cancel is made visible again in both outcomes.
                    dialog.visibleCancel(false);
                    dialog.enableConfirm(false);
                    dialog.setConfirm("0%");
                    CommonRepository.getInstance().downloadApp(androidBean.getDownloadUrl(), (current, progress) -> {
                        int percent = (int) (current * 1F / progress * 100);
                        dialog.setConfirm(percent + "%");
                        LocalNotificationManager.getInstance().showUpgradeNotification(
                                Utils.getApp().getString(R.string.app_name),
                                I18nUtil.formatString(Utils.getApp().getString(R.string.app_notification_body_upgrade), percent));
                    }).observeOn(AndroidSchedulers.mainThread())
                            .flatMap(apkPath -> {
                                LocalNotificationManager.getInstance().removeUpgradeNotification();
                                LocalNotificationManager.getInstance().showUpgradeNotification(
                                        Utils.getApp().getString(R.string.app_name),
                                        Utils.getApp().getString(R.string.app_notification_body_download_success)
                                );
                                return CommonRepository.getInstance().installApp(apkPath);
                            })
                            .doFinally(() -> {
                                LocalNotificationManager.getInstance().removeUpgradeNotification();
                            })
                            .subscribe(
                                    success -> {
                                        dialog.visibleCancel(true);
                                        dialog.enableConfirm(true);
                                        dialog.setConfirm(Utils.getApp().getString(R.string.app_dialog_upgrade_confirm));
                                    },
                                    throwable -> {
                                        CentralHub.getService(IToast.class).toastThrowable(throwable);
                                        dialog.visibleCancel(true);
                                        dialog.enableConfirm(true);
                                        dialog.setConfirm(Utils.getApp().getString(R.string.app_common_retry));
                                    }
                            );
                }
            }
        });
    }

    /**
     * Dismisses and unmaps the activity's dialog. Does nothing when no dialog is mapped.
     */
    private void hideDialog(Activity activity) {
        AppUpgradeDialog dialog = mDialogMap.get(activity);
        if (dialog != null) {
            dialog.dismiss();
            mDialogMap.remove(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedUpgrade(NeedUpgradeEvent event) {
        // The loading indicator stays up until the outer version check ends, and doFinally hides
        // it on success or error.
        CentralHub.getService(ILoading.class).showLoading();
        IConfigProvider configProvider = CentralHub.getService(IConfigProvider.class);
        // When no config provider is registered yet, the local implementation is registered and
        // read back before the check.
        if (configProvider == null) {
            CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
            configProvider = CentralHub.getService(IConfigProvider.class);
        }
        // The outer result is itself a stream, subscribed here on the main thread. Each present
        // value opens the dialog with no listener, and errors at either level are toasted.
        CommonRepository.getInstance().checkVersion(configProvider)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .subscribe(
                        flowable -> flowable
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        optional -> {
                                            if (optional.isPresent()) {
                                                AndroidBean androidBean = optional.get();
                                                getInstance().showDialog(
                                                        androidBean,
                                                        null
                                                );
                                            }
                                        },
                                        CentralHub.getService(IToast.class)::toastThrowable
                                ),
                        CentralHub.getService(IToast.class)::toastThrowable
                );
    }

    /**
     * Lets a caller continue after the user cancels the upgrade dialog.
     */
    public interface UpgradeDialogListener {
        void onNext();
    }
}
