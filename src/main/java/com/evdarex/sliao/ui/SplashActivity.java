/*
 * Runs app startup as a chain of asynchronous steps, each started from the previous step's
 * callback on the main thread. The order is install, privacy consent, device-id header and IMEI,
 * server config, version check with an optional upgrade dialog, config check, dynamic resources,
 * then login. Services are registered with CentralHub just before a step needs them. Install,
 * server-config and config failures show a retry dialog that reruns that step, while IMEI and
 * version-check failures move on. The static checkVersion and checkConfig pair runs the
 * version-then-config part for another lifecycle owner and signals completion through a Runnable.
 */
package com.evdarex.sliao.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.AppUtils;
import com.faceunity.nama.utils.FuUtil;
import com.tencent.mmkv.MMKV;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IDeviceId;
import com.evdarex.centralhub.services.IHttpHeader;
import com.evdarex.centralhub.services.IInstallHelper;
import com.evdarex.centralhub.services.IInteraction;
import com.evdarex.centralhub.services.ILogger;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.centralhub.services.resource.IDyResourceHelper;
import com.evdarex.common.Common;
import com.evdarex.common.services.DeviceIdImpl;
import com.evdarex.common.services.HttpHeaderImpl;
import com.evdarex.common.services.InstallHelperImpl;
import com.evdarex.common.services.InteractionImpl;
import com.evdarex.common.services.ToastImpl;
import com.evdarex.datacenter.http.HttpMethods;
import com.evdarex.datacenter.proxy.ServerConfigProxy;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.VoiceActivator;
import com.evdarex.sliao.manager.LoginManager;
import com.evdarex.sliao.manager.RoomUserEnterSoundManager;
import com.evdarex.sliao.manager.UpgradeDialogManager;
import com.evdarex.sliao.manager.announce.AnnouncementManager;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.PrivacyPolicyDialog;
import com.evdarex.uikit.UIKit;
import com.evdarex.uikit.dialog.CommonDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import me.jessyan.autosize.internal.CancelAdapt;

public class SplashActivity extends AppCompatActivity implements CancelAdapt {
    private static final String TAG = "SplashActivity";
    /**
     * Each retry dialog is built on the first failure of its step and reused on later failures.
     */
    private CommonDialog retryInstallDialog;
    private CommonDialog retryVersionDialog;
    private CommonDialog retryConfigDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A second launch of the splash in the same process finishes at once, so the startup chain
        // runs only once; the flag is set before install starts.
        if (UIKit.getInstance().isSplashActivityLaunched()) {
            //直接finish掉这个activity
            finish();
            return;
        }
        isTaskRoot();
        UIKit.getInstance().setSplashActivityLaunched(true);
        install();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // IInteraction may not be registered this early, so it is registered on the first touch
        // before the event is forwarded.
        if(CentralHub.getService(IInteraction.class)== null){
            CentralHub.registerService(IInteraction.class, InteractionImpl.getInstance());
        }
        CentralHub.getService(IInteraction.class).onUserInteraction();
    }

    private void install() {
        IInstallHelper service = CentralHub.getService(IInstallHelper.class);
        // MMKV is initialised only when the helper is not registered yet; a retry finds the
        // service present and skips it.
        if (service == null) {
            MMKV.initialize(this);
            CentralHub.registerService(IInstallHelper.class, InstallHelperImpl.getInstance());
        }
        CentralHub.getService(IInstallHelper.class).install()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((aBoolean) -> {

                    // Creates the enter-sound manager singleton once install has succeeded, before
                    // the privacy check.
                    RoomUserEnterSoundManager.getInstance();
                    checkPrivacy();
                }, (t) -> {
                    showRetryInstallDialog();
                });

    }

    private void checkPrivacy() {
        // Without consent the dialog is shown and this method runs again after confirm; with
        // consent the device-id header is set before the IMEI step.
        if (!CommonRepository.getInstance().isPrivacyAgreed()) {
            showPrivacyDialog();
        } else {
            IHttpHeader httpHeader = CentralHub.getService(IHttpHeader.class);
            if (httpHeader == null) {
                CentralHub.registerService(IHttpHeader.class, HttpHeaderImpl.getInstance());
                httpHeader = CentralHub.getService(IHttpHeader.class);
            }
            httpHeader.setDeviceIdHeader();
            requireIMEI();
        }
    }

    private void requireIMEI() {
        Log.d("requireIMEI", "requireIMEI");
        IDeviceId service = CentralHub.getService(IDeviceId.class);
        if (service == null) {
            CentralHub.registerService(IDeviceId.class, DeviceIdImpl.getInstance());
            service = CentralHub.getService(IDeviceId.class);
        }
        // Both outcomes call checkVersion, so a failed IMEI lookup does not stop startup.
        service.getIMEI().observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        SplashActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((s) -> {
                    checkVersion();
                }, (t) -> {
                    checkVersion();
                });

    }


    private void checkVersion() {
        Log.d("测试", "版本检查");
        // Common is initialised before the repository and the config provider are used.
        Common.getInstance().init();
        CommonRepository commonRepository = CommonRepository.getInstance();
        if (commonRepository == null) {
            return;
        }
        try {
            IConfigProvider instance = CentralHub.getService(IConfigProvider.class);
            if (instance == null) {
                Log.d("IConfigProvider","IConfigProvider is null");
                CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
                instance = CentralHub.getService(IConfigProvider.class);
            }
            // The stored server config sets the base URL first, so the config request has a server
            // to reach. The same bean is emitted in place of a fetch error, so the retry dialog is
            // reached only by errors that this fallback does not absorb.
            ServerConfigBean localBean = ServerConfigProxy.getInstance().getData();
            HttpMethods.getInstance().setBaseUrl(localBean.getData().getApiServer());
            commonRepository.getServerConfigFromServer(instance)
                    .onErrorReturn((error) -> {
                        return localBean;
                    })//配置拉取失败时采用本地配置
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                            SplashActivity.this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe((bean) -> {
                        // The base URL is set again from whichever bean arrived, server or local,
                        // before the version check starts.
                        HttpMethods.getInstance().setBaseUrl(bean.getData().getApiServer());
                        checkVersionThenConfig();
                    }, (t) -> {
                        showRetryVersionDialog();
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs after the server config. The config check starts once the upgrade dialog is done, or
    // directly when there is no update or the version check fails.
    private void checkVersionThenConfig() {
        // checkVersion emits an inner stream that is subscribed separately, and its Optional
        // carries upgrade info when present. Every path, including both error handlers, ends in
        // checkConfig.
        CommonRepository.getInstance().checkVersion(CentralHub.getService(IConfigProvider.class))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(s -> s.observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                                        this, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(o -> {
                                    if (o.isPresent()) {
                                        UpgradeDialogManager.getInstance().showDialog(o.get(), () -> {
                                            checkConfig();
                                        });
                                    } else {
                                        checkConfig();
                                    }
                                }, (t) -> checkConfig()),
                        (t) -> checkConfig());
    }

    /**
     * Static variant for callers outside this activity. It registers the config provider and
     * initialises Common only when the provider is missing. onFinish runs only after the config
     * check succeeds; errors at either stage are printed and onFinish is not run.
     */
    public static void checkVersion(LifecycleOwner lifecycleOwner, Runnable onFinish) {
        Log.d(TAG,"检查版本更新: 过渡页");
        CommonRepository commonRepository = CommonRepository.getInstance();
        if (commonRepository == null) {
            Log.e("CommonRepository", "CommonRepository is null");
            return;
        }
        try {
            IConfigProvider instance = CentralHub.getService(IConfigProvider.class);
            if (instance == null) {
                CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
                instance = CentralHub.getService(IConfigProvider.class);
                Common.getInstance().init();
            }
            commonRepository.checkVersion(instance)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                            lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(
                            s -> {
                                // Same nested Optional stream as the instance version, bound to
                                // the caller's lifecycle instead of this activity.
                                s.observeOn(AndroidSchedulers.mainThread())
                                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner,
                                                Lifecycle.Event.ON_DESTROY)))
                                        .subscribe(
                                                o -> {
                                                    if (o.isPresent()) {
                                                        UpgradeDialogManager.getInstance().showDialog(o.get(), () -> {
                                                            checkConfig(lifecycleOwner, onFinish);
                                                        });
                                                    } else{
                                                        checkConfig(lifecycleOwner, onFinish);
                                                    }
                                                },
                                                (Throwable::printStackTrace)
                                        );
                            },
                            (Throwable::printStackTrace)
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkConfig() {

        // IToast is registered on every config attempt, retries included, while IHttpHeader is
        // registered only if it is still missing.
        CentralHub.registerService(IToast.class, ToastImpl.getInstance());
        if(CentralHub.getService(IHttpHeader.class)==null) {
            Log.e("init", "IHttpHeader is null");
            CentralHub.registerService(IHttpHeader.class, HttpHeaderImpl.getInstance());
        }
        Log.i("测试", "开始检查配置1");
        // Beauty SDK setup. A failure is only logged and does not block startup.
        // startDynamicResources calls FuUtil.init again after the resource download.
        FuUtil.init()
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        SplashActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), (throwable) -> Log.w(TAG, "初始化美颜失败1: " + throwable.getLocalizedMessage()));
        // On success the resource download starts and login proceeds without waiting for it; on
        // failure the Throwable goes to the retry dialog.
        CommonRepository.getInstance().checkConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        SplashActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((t) -> {
                    startDynamicResources(this);
                    checkLogin();
                }, this::showRetryConfigDialog);
    }

    private static void startDynamicResources(LifecycleOwner lifecycleOwner){
        // Marks HTTP as ready and creates the announcement manager before downloading. After
        // downloadAll emits, FuUtil.init runs again and its result is what gets logged. Download
        // or init errors are only logged.
        VoiceActivator.getInstance().setHttpReady(true);
        AnnouncementManager.getInstance();
        CentralHub.getService(IDyResourceHelper.class).downloadAll()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(b -> {
                    return FuUtil.init();
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe((b) -> {
                    Log.d(TAG, "动态资源下载: " + b);
                }, (e) -> {
                    Log.w(TAG, "Download dy resource exception: " + e.getLocalizedMessage());
                });
    }

    /**
     * On success resources start and then onFinish runs; a failure is only printed, so onFinish
     * does not run.
     */
    private static void checkConfig(LifecycleOwner lifecycleOwner, Runnable onFinish) {
        CommonRepository.getInstance().checkConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe((t) -> {
                    startDynamicResources(lifecycleOwner);
                    onFinish.run();
                }, (Throwable::printStackTrace));
    }

    private void checkLogin() {
        String selfToken = SelfRepository.getInstance().getSelfTokenFromLocal();
        // A null or empty local token opens the login screen; otherwise the stored token is used
        // to log in.
        if (TextUtils.isEmpty(selfToken)) {
            RouterImpl.getInstance().toLogin(this, null);
        } else {
            LoginManager.getInstance().loginByValidToken(this);
        }
    }


    private void showPrivacyDialog() {
        Log.d("测试","showPrivacyDialog");
        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(SplashActivity.this);

        privacyPolicyDialog.setListener(new PrivacyPolicyDialog.PrivacyPolicyDialogListener() {
            @Override
            public void onPrivacyPolicyDialogCancel(PrivacyPolicyDialog dialog) {
                // Declining exits the app, since startup cannot continue without consent.
                AppUtils.exitApp();
            }

            @Override
            public void onPrivacyPolicyDialogConfirm(PrivacyPolicyDialog dialog) {
                dialog.dismiss();
                // Consent is stored before checkPrivacy runs again, so the second pass takes the
                // consented branch.
                CommonRepository.getInstance().agreePrivacy();
                checkPrivacy();
            }
        });
        privacyPolicyDialog.show();
    }

    private void showRetryInstallDialog() {
        if (retryInstallDialog == null) {
            retryInstallDialog = new CommonDialog(this)
                    .setTitle(getString(R.string.app_common_dialog_title))
                    .setMessage(getString(R.string.app_splash_analysis_error))
                    .setSingle(true)
                    .setPositive(getString(R.string.app_common_retry))
                    .setListener(new CommonDialog.Listener() {
                        @Override
                        public void onPositiveClick(CommonDialog dialog) {
                            dialog.dismiss();
                            // Retry reruns install from the start, which then rebuilds the rest of
                            // the chain.
                            install();
                        }

                        @Override
                        public void onNegativeClick(CommonDialog dialog) {
                            // The dialog has a single button, so this callback only logs.
                            CentralHub.getService(ILogger.class).e(TAG, "unexpected onNegativeClick");
                        }
                    });
        }
        retryInstallDialog.show();
    }

    private void showRetryVersionDialog() {
        if (retryVersionDialog == null) {
            retryVersionDialog = new CommonDialog(this)
                    .setTitle(getString(R.string.app_common_dialog_title))
                    .setMessage(getString(R.string.app_splash_edition_error))
                    .setSingle(true)
                    .setPositive(getString(R.string.app_common_retry))
                    .setListener(new CommonDialog.Listener() {
                        @Override
                        public void onPositiveClick(CommonDialog dialog) {
                            dialog.dismiss();
                            // Retry resumes at the server-config fetch, not at the IMEI step.
                            checkVersion();
                        }

                        @Override
                        public void onNegativeClick(CommonDialog dialog) {
                            CentralHub.getService(ILogger.class).e(TAG, "unexpected onNegativeClick");
                        }
                    });
        }
        retryVersionDialog.show();
    }

    private void showRetryConfigDialog(Throwable e) {
        e.printStackTrace();
        Log.e(TAG, "配置失败: ", e);
        if (retryConfigDialog == null) {
            // The message includes the first error's text, and because the dialog is cached, later
            // failures show that same message.
            retryConfigDialog = new CommonDialog(this)
                    .setTitle(getString(R.string.app_common_dialog_title))
                    .setMessage(getString(R.string.app_splash_configure_error) + e.getMessage())
                    .setSingle(true)
                    .setPositive(getString(R.string.app_common_retry))
                    .setListener(new CommonDialog.Listener() {
                        @Override
                        public void onPositiveClick(CommonDialog dialog) {
                            dialog.dismiss();
                            // Retry runs only the config step again, which registers IToast again
                            // and repeats FuUtil.init.
                            checkConfig();
                        }

                        @Override
                        public void onNegativeClick(CommonDialog dialog) {
                            CentralHub.getService(ILogger.class).e(TAG, "unexpected onNegativeClick");
                        }
                    });
        }
        retryConfigDialog.show();
    }


}
