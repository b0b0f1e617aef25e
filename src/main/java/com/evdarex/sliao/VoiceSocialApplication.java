/*
 * Sets up the whole app at process start: crash and RxJava error handling, the service registry,
 * storage and caches, the voice and IM data layer, the recorder, and the app's singleton managers.
 * It does all this only in the main process and only when no crash file was written in the last 4
 * seconds. Several steps depend on order: IConfigProvider is registered before anything reads
 * local config, and MMKV is initialized before VoiceActivator reads from it. The third-party SDKs
 * and TUIKit are set up either at once, if privacy has been agreed, or later when a
 * PrivacyAgreedEvent arrives on the CommonRepository EventBus. The event handlers then handle
 * login and logout.
 */
package com.evdarex.sliao;

import android.app.Application;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.faceunity.nama.FUConfig;
import com.faceunity.nama.FURenderer;
import com.faceunity.nama.utils.FuDeviceUtils;
import com.faceunity.nama.utils.rtcwithfu.RtcEngineEventHandlerProxy;
import com.kwai.monitor.payload.TurboHelper;
import com.opensource.svgaplayer.SVGAParser;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.mmkv.MMKV;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ICrashReport;
import com.evdarex.centralhub.services.ILogger;
import com.evdarex.centralhub.services.IRouter;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.centralhub.services.permission.IPermissionApplyManager;
import com.evdarex.common.Common;
import com.evdarex.common.services.permission.PermissionApplyManagerImpl;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.core.utils.PathUtil;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.PrivacyAgreedEvent;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.utils.ConfigUtil;
import com.evdarex.push.Push;
import com.evdarex.sliao.manager.CertifyDialogManager;
import com.evdarex.sliao.manager.ForegroundServiceManager;
import com.evdarex.sliao.manager.IMErrorEventManager;
import com.evdarex.sliao.manager.IntimacyLevelUpManager;
import com.evdarex.sliao.manager.InvitationRewardManager;
import com.evdarex.sliao.manager.LaunchDialogManager;
import com.evdarex.sliao.manager.LevelChangedManager;
import com.evdarex.sliao.manager.LocalNotificationManager;
import com.evdarex.sliao.manager.LoginManager;
import com.evdarex.sliao.manager.MoLiaoAutoGreetStopManager;
import com.evdarex.sliao.manager.MoLiaoMedalGottenManager;
import com.evdarex.sliao.manager.MoLiaoPromptManager;
import com.evdarex.sliao.manager.MoLiaoRechargeManager;
import com.evdarex.sliao.manager.MoLiaoServerManager;
import com.evdarex.sliao.manager.NotEnoughMoneyManager;
import com.evdarex.sliao.manager.NotificationManager;
import com.evdarex.sliao.manager.RecommendVideoCallManager;
import com.evdarex.sliao.manager.TrackingIOManager;
import com.evdarex.sliao.manager.UpgradeDialogManager;
import com.evdarex.sliao.manager.VoiceTaskManager;
import com.evdarex.sliao.manager.announce.system.SystemAnnouncementManager;
import com.evdarex.sliao.manager.message.top.MessageTopManager;
import com.evdarex.sliao.manager.world.WorldChatManager;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.evdarex.sliao.sdk.VoiceModule;
import com.evdarex.sliao.sdk.VoiceSDKAgora;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.util.ActivityRecorder;
import com.evdarex.sliao.util.ApplicationRecorder;
import com.evdarex.sliao.util.NotificationUtil;
import com.evdarex.sliao.util.TUIKitSendMessageInterceptor;
import com.evdarex.sliao.util.onekeylogin.OneKeyLoginHelper;
import com.evdarex.third.Config;
import com.evdarex.third.Third;
import com.evdarex.uikit.UIKit;
import com.evdarex.uikit.util.CrashCollectHandler;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.MethodCostCollector;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceSocialApplication extends Application {
    private static final String TAG = VoiceSocialApplication.class.getSimpleName();

    private RtcEngineEventHandlerProxy mRtcEventHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // If the crash file does not exist, lastModified returns 0, so the difference is large and
        // startup continues. A crash file touched 4000 ms ago or less, or a non-main process,
        // skips all setup below.
        if ((System.currentTimeMillis() - (new File(PathUtil.getCrashFilePath())).lastModified()) <= 4000 ||
            !ProcessUtils.isMainProcess()) {
            return;
        }

        ConfigUtil.PACKAGE_NAME = getApplicationContext().getPackageName();//包名
        //设置崩溃有关处理
        Thread.setDefaultUncaughtExceptionHandler(CrashCollectHandler.getInstance());

        //设置Rx崩溃处理
        RxJavaPlugins.setErrorHandler(throwable -> {
            // RxJava would otherwise treat errors that no subscriber can receive as fatal. Here,
            // UndeliverableException has its cause logged, and every other error goes to
            // CommonUtil.debugThrow.
            if (throwable instanceof UndeliverableException) {
                Throwable e = throwable.getCause();
                e.printStackTrace();
                CentralHub.getService(ILogger.class).e(TAG, "Undeliverable exception received", e);
            } else {
                CommonUtil.debugThrow(throwable);
            }
        });

        // Must be registered before the channel code is set below, and before the Agora app ID and
        // the other local-config reads.
        CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
        //设置渠道号
        String channel = TurboHelper.getChannel(getApplicationContext());
        // The channel code stored in local config is replaced only when the helper returns a
        // non-empty channel; otherwise the existing value stays.
        if (!StringUtils.isEmpty(channel)){
            CentralHub.getService(IConfigProvider.class).getLocalConfig().setChannelCode(channel);
        }

        CentralHub.registerService(IRouter.class, RouterImpl.getInstance());

        // Must run before any MMKV use, including VoiceActivator.getInstance further down, whose
        // constructor reads the stored retry budget.
        MMKV.initialize(this);

        File httpCacheDir = new File(getCacheDir(), "http");
        // 128 * 1024 * 1024 = 134,217,728 bytes. If installing the cache fails, a warning is
        // logged and startup continues without it.
        int httpCacheSize = 128 * 1024 * 1024;
        try {
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            Log.w(TAG, "HttpResponseCache.install exception!", e);
        }
        //初始化SVGAParser
        SVGAParser.Companion.shareParser().init(this);
        CentralHub.registerService(IPermissionApplyManager.class,PermissionApplyManagerImpl.getInstance());

        UIKit.getInstance().init(this);

        VoiceSDKAgora sdk = VoiceSDKAgora.getInstance();
        // The voice SDK is started with the app ID from local config and then passed to DataCenter
        // together with VoiceModule and the IM implementation.
        sdk.init(CentralHub.getService(IConfigProvider.class).getLocalConfig().getAgora().getAppId());
        DataCenter.getInstance().init(Collections.singletonList(VoiceModule.getInstance()), sdk, IMSDKTUIKit.getInstance(), null);

        // Adds the EventBusIndex to DataCenter after DataCenter.init has run.
        DataCenter.getInstance().addIndex(new EventBusIndex());
        Push.getInstance().init();

        Common.getInstance().init();
        /*
         * 初始化RecordManager
         */
        RecordManager.getInstance().init(Utils.getApp(), false);

        // The recorder is switched to MP3 at a 44100 Hz sample rate and writes into PathUtil's
        // record path; these settings are applied only after RecordManager.init.
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setSampleRate(44100));
        RecordManager.getInstance().changeRecordDir(PathUtil.getRecordPath());

        // TrackingIOManager is enabled only when local config turns tracking on.
        if (CentralHub.getService(IConfigProvider.class).getLocalConfig().getTrackingIO().isEnable()) {
            TrackingIOManager.getInstance().enable();
        }

        // Each call obtains the manager singleton at startup; the return values are not used.
        SystemAnnouncementManager.getInstance();
        WorldChatManager.getInstance();
        MessageTopManager.getInstance();
        NotificationManager.getInstance();
        NotEnoughMoneyManager.getInstance();
        CertifyDialogManager.getInstance();
        UpgradeDialogManager.getInstance();
        MoLiaoAutoGreetStopManager.getInstance();
        ForegroundServiceManager.getInstance();
        LocalNotificationManager.getInstance();
        IMErrorEventManager.getInstance();
        // Creating the activator starts the device-ID header setup, which is one of its two
        // activation conditions.
        VoiceActivator.getInstance();

        LoginManager.getInstance();
        // These managers get every activity lifecycle event from the application.
        registerActivityLifecycleCallbacks(MoLiaoServerManager.getInstance());
        registerActivityLifecycleCallbacks(RecommendVideoCallManager.getInstance());
        registerActivityLifecycleCallbacks(VoiceTaskManager.getInstance());
        registerActivityLifecycleCallbacks(MoLiaoRechargeManager.getInstance());
        registerActivityLifecycleCallbacks(LevelChangedManager.getInstance());
        registerActivityLifecycleCallbacks(InvitationRewardManager.getInstance());
        registerActivityLifecycleCallbacks(MoLiaoMedalGottenManager.getInstance());
        registerActivityLifecycleCallbacks(LaunchDialogManager.getInstance());
        registerActivityLifecycleCallbacks(ActivityRecorder.getInstance());
        registerActivityLifecycleCallbacks(IntimacyLevelUpManager.getInstance());
        registerActivityLifecycleCallbacks(MoLiaoPromptManager.getInstance());

        AppUtils.registerAppStatusChangedListener(ApplicationRecorder.getInstance());

        //设置默认头像
        ImageUtil.getInstance().setDefaultAvatarResId(R.mipmap.app_tx_moren);

        // Third-party setup runs now only if privacy was agreed earlier. Otherwise the application
        // subscribes to the CommonRepository bus and waits for PrivacyAgreedEvent, so this setup
        // runs once per process along either path.
        if (CommonRepository.getInstance().isPrivacyAgreed()) {
            initThirdAfterPrivacyAgreed();
        } else {
            CommonRepository.getInstance().getEventBus().register(this);
        }
        // Registered on this bus in every case, in addition to the CommonRepository bus when
        // privacy is not yet agreed.
        VerifyRepository.getInstance().getEventBus().register(this);

        NotificationUtil.isNotifyEnabled(getBaseContext());

        // FUConfig.DEVICE_LEVEL is set from FuDeviceUtils.judgeDeviceLevel(true).
        FUConfig.DEVICE_LEVEL = FuDeviceUtils.judgeDeviceLevel(true);

        this.mRtcEventHandler = new RtcEngineEventHandlerProxy();
    }

    private void initVideoCaptureAsync() {
        // FURenderer setup runs on a new plain thread, so it does not run on the main thread.
        new Thread(() -> {
            Context applicationContext = getApplicationContext();
            FURenderer.getInstance().setup(applicationContext);
        }).start();
    }

    /**
     * 隐私政策已同意后初始化第三方SDK
     */
    private void initThirdAfterPrivacyAgreed() {
        // Local config supplies the one-key-login secret, the WeChat and QQ IDs, and the IM app
        // ID.
        LocalConfigBean localInfoBean = CentralHub.getService(IConfigProvider.class).getLocalConfig();
        //初始化一键登陆
        OneKeyLoginHelper.getInstance().init(localInfoBean.getPhoneAuth().getAppSecret());

        // start and end bracket Third and TUIKit initialization, and the elapsed cost is logged at
        // verbose level.
        MethodCostCollector.getInstance().start();
        Config thirdConfig = new Config();
        thirdConfig.setWeChatAppId(localInfoBean.getWeChat().getAppId());
        thirdConfig.setWeChatAppSecret(localInfoBean.getWeChat().getAppSecret());
        thirdConfig.setQqAppId(localInfoBean.getQq().getAppId());
        Third.getInstance().init(thirdConfig);
        TUIKitConfigs tuiKitConfigs = TUIKit.getConfigs();
        V2TIMSDKConfig v2TIMSDKConfig = new V2TIMSDKConfig();
        tuiKitConfigs.setSdkConfig(v2TIMSDKConfig);
        CustomFaceConfig customFaceConfig = new CustomFaceConfig();
        tuiKitConfigs.setCustomFaceConfig(customFaceConfig);
        GeneralConfig generalConfig = new GeneralConfig();
        tuiKitConfigs.setGeneralConfig(generalConfig);
        // TUIKit starts with freshly built default SDK, custom-face and general configs, plus the
        // IMSDKTUIKit instance that DataCenter also received.
        TUIKit.init(Utils.getApp(), localInfoBean.getTimsdk().getAppId(), tuiKitConfigs, IMSDKTUIKit.getInstance());
        TUIKit.setSendMessageInterceptor(TUIKitSendMessageInterceptor.getInstance());
        CentralHub.getService(ILogger.class).v(TAG, "TUIKIT initialized cost: " + MethodCostCollector.getInstance().end());

        // The video-capture setup starts only after privacy has been agreed, because it is called
        // from here.
        initVideoCaptureAsync();
    }


    /**
     * Delivered on the main thread; it runs the same third-party setup that onCreate skipped
     * because privacy had not been agreed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent event) {
        initThirdAfterPrivacyAgreed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // The crash-report user ID is set only when a local self info exists; a null result leaves
        // it as it was.
        SelfInfo.Info selfInfoFromLocal = SelfRepository.getInstance().getSelfInfoFromLocal();
        if (selfInfoFromLocal != null) {
            CentralHub.getService(ICrashReport.class).setUserId(String.valueOf(selfInfoFromLocal.getUserId()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Codes 1 and 2 show the outdated-login toast, codes 0 and 3 do nothing, and any other
        // code goes to CommonUtil.debugThrow.
        switch (event.getCode()) {
            case 0:
                break;
            case 1:
            case 2:
                CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_login_tip_outdated));
                break;
            case 3:
                break;
            default:
                CommonUtil.debugThrow("unknown code: " + event.getCode());
                break;
        }
    }
}
