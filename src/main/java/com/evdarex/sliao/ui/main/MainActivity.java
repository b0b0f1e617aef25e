/*
 * Main screen that hosts five fragment pages in a ViewPager2, switched only by the bottom tab bar
 * and by a swipe listener handed to the mine page, and keeps tab labels, GIF icons and unread
 * badges in step with the selected page and with event-bus updates. On every resume it gets the
 * Android ID, asks the server whether this device is whitelisted, and for devices that are not,
 * shows a blocking dialog when USB debugging, an emulator or root is detected. That dialog can end
 * the process. It also checks for an app version on create and binds an invitation code taken from
 * the clipboard. A danmaku overlay is fed by danmaku events, and a floating banner is driven by
 * MessageTopManager. androidId, inWhitelist, whitelistInit and rootAvailable are cached on the
 * instance and shared by the security methods. onRestart clears whitelistInit so the next resume
 * asks the server again. Event-bus subscribers are registered at the end of onViewCreated and
 * unregistered in onDestroyView.
 */
package com.evdarex.sliao.ui.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.hianzuo.roottools.RootTools;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IDeviceId;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.ILogger;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.resource.IDyResourceHelper;
import com.evdarex.common.Common;
import com.evdarex.common.services.CrashReportImpl;
import com.evdarex.common.utils.EmulatorUtils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.CheckUpdEvent;
import com.evdarex.datacenter.event.ConversationTotalUnreadNumChangedEvent;
import com.evdarex.datacenter.event.DanmakuEvent;
import com.evdarex.datacenter.event.InteractiveUnreadNumChangedEvent;
import com.evdarex.datacenter.event.NewVisitorNumChangedEvent;
import com.evdarex.datacenter.event.IntimacyChangedEvent;
import com.evdarex.datacenter.event.SystemNotifyUnreadNumChangedEvent;
import com.evdarex.datacenter.event.UserOnlineEvent;
import com.evdarex.datacenter.http.modules.base.user.baseinfo.beans.DeviceInfo;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.MomentsRepository;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.sliao.R;
import com.evdarex.sliao.dto.SInfo;
import com.evdarex.sliao.manager.UpgradeDialogManager;
import com.evdarex.sliao.manager.message.top.MessageTop;
import com.evdarex.sliao.manager.message.top.MessageTopManager;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.SplashActivity;
import com.evdarex.sliao.ui.dynamic.DynamicFragment;
import com.evdarex.sliao.ui.home.HomeFragment;
import com.evdarex.sliao.ui.main.widget.MainUserMessageFloating;
import com.evdarex.sliao.ui.message.MessageFragment;
import com.evdarex.sliao.ui.mine.MineFragment;
import com.evdarex.sliao.ui.mine.widget.BindPhoneDialog;
import com.evdarex.sliao.ui.widget.LoginCodeDialog;
import com.evdarex.sliao.ui.widget.UsbSecureTipsDialog;
import com.evdarex.sliao.util.CustomerServiceHelper;
import com.evdarex.sliao.util.ExitAppHandler;
import com.evdarex.sliao.view.able.OnSwipeListener;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.dialog.CommonDialog;
import com.evdarex.uikit.util.SizeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Also acts as the captcha dialog listener, because the bind-phone dialog's LoginCodeDialog
 * reports to its host activity.
 */
public class MainActivity extends BaseActivity implements LoginCodeDialog.LoginCodeDialogListener {
    /**
     * Keys are prefixed with the class name so they cannot clash with other extras in the same
     * Intent bundle; createBundle writes them and initBeforeView and onNewIntent read them.
     */
    private static final String NAME = MainActivity.class.getName();
    private static final String ARG_SHOW_TEEN = NAME + ".show_teen";
    private static final String ARG_PAGE_INDEX = NAME + ".page_index";
    private static final String ARG_MESSAGE_PAGE_INDEX = NAME + ".message_page_index";

    /**
     * Pages 0 to 4: home, dynamic, message, mine, and a second home page reached from clVideoCall.
     */
    private ViewPager2 mainVP;
    private ConstraintLayout homeCL;
    private ConstraintLayout partyCL;
    private ConstraintLayout messageCL;
    private ConstraintLayout mineCL;
    private ConstraintLayout clVideoCall;
    private GifImageView homeGifIV;
    private ImageView homeIV;
    private TextView homeTV;
    private GifImageView partyGifIV;
    private ImageView partyIV;
    private TextView partyTV;
    /**
     * Badge for the unread interactive count on the dynamic tab, filled by
     * updateUnreadInteractiveCount.
     */
    private TextView dynamicNumTV;
    private GifImageView messageGifIV;
    private ImageView messageIV;
    private TextView messageTV;
    private TextView messageNumTV;
    private View messageUnreadVW;
    private GifImageView mineGifIV;
    private ImageView mineIV;
    private TextView mineTV;
    /**
     * Floating banner that MessageTopManager shows through the player enabled in onStart.
     */
    private MainUserMessageFloating muf;

    /**
     * Set by the fragment lifecycle callbacks on attach and cleared on detach, so any of these can
     * be null while its page is not attached.
     */
    private HomeFragment mHomeFragment;
    private DynamicFragment mDynamicFragment;
    private DanmakuView mDanmakuView;
    private DanmakuContext danmakuContext;
    private MessageFragment mMessageFragment;
    private MineFragment mMineFragment;
    /**
     * -1 means no page should be forced; a key missing from the bundle reads as 0, which selects
     * the home page.
     */
    private int mPageIndex;
    /**
     * Message sub-page waiting to be applied to MessageFragment; reset to -1 once it has been
     * applied.
     */
    private int mMessagePageIndex;
    /**
     * Page selected before the current change; onPageSelected reads it before overwriting it, so
     * it can tell when the message page is left.
     */
    private int currentPosition = 0;
    /**
     * The parser yields an empty list, so the overlay starts with no items and only shows what
     * addDanmaku adds at run time.
     */
    private BaseDanmakuParser parser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };
    /**
     * Taken from the tab GIF views in onViewCreated and set to loop once; onPageSelected resets
     * the selected one to replay it and stops the rest.
     */
    private GifDrawable mHomeGifDrawable;
    private GifDrawable mPartyGifDrawable;
    private GifDrawable mMessageGifDrawable;
    private GifDrawable mMineGifDrawable;


    /**
     * initShare returns at once while this is true.
     */
    private boolean INITSHARE = false;

    /**
     * Gets the whitelist answer from loadWhitelist, which always passes a non-null value.
     */
    interface WhitelistCallback {
        void onResult(Boolean isWhite);
    }

    /**
     * Root detection result, null until the first check; after that it is reused for the life of
     * this instance instead of probing again.
     */
    private Boolean rootAvailable = null;

    /**
     * Two nested streams: the repository emits an inner stream, and that stream emits an optional
     * upgrade description. Both are disposed on ON_DESTROY. Failures of the outer and inner stream
     * are reported to the crash reporter under messages that differ only by their trailing 1 or 2.
     */
    private void checkVersion() {
        // The common module is initialised first so the repository singleton below can be
        // obtained.
        Common.getInstance().init();
        CommonRepository repository = CommonRepository.getInstance();
        // Without a repository there is nothing to check, and no error is reported.
        if (repository == null) return;
        try {
            IConfigProvider configProvider = CentralHub.getService(IConfigProvider.class);
            if (configProvider == null) {
                Log.d(IConfigProvider.class.getSimpleName(), "IConfigProvider is null");
                // Registers the app's own provider when none is present, then reads it back so
                // checkVersion always gets a provider.
                CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
                configProvider = CentralHub.getService(IConfigProvider.class);
            }

            repository.checkVersion(configProvider)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(future -> {
                        // The inner stream is subscribed from inside the outer onNext, so every
                        // emission of the outer stream starts its own lookup.
                        future
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(optional -> {
                                    // An empty optional means no upgrade is available, and nothing
                                    // is shown.
                                    if (optional.isPresent()) {
                                        UpgradeDialogManager.getInstance().showDialog(optional.get(), null);
                                    }
                                }, (e) -> {
                                    saveErr(new RuntimeException("检查版本更新失败1" + e.getMessage(), e));
                                });
                    },
                            (e) -> {
                                saveErr(new RuntimeException("检查版本更新失败2" + e.getMessage(), e));

                            });
        } catch (Exception e) {
            // Only synchronous failures while building the chain land here; stream errors go to
            // the two error callbacks above.
            e.printStackTrace();
        }
    }

    /**
     * Reports a handled exception to the crash reporter without rethrowing it, so the screen keeps
     * running.
     */
    private void saveErr(Throwable t) {
        CrashReportImpl.getInstance().postCatchedException(t);
    }

    /**
     * Built on first use and reused, so repeated failures show the same dialog instead of stacking
     * new ones.
     */
    private CommonDialog retryVersionDialog;

    /**
     * Single-button dialog whose retry closes it and runs checkVersion again.
     */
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
                            checkVersion();
                        }

                        @Override
                        public void onNegativeClick(CommonDialog dialog) {
                            // The dialog is built single-button, so a negative click is only
                            // logged.
                            CentralHub.getService(ILogger.class).e("UPDATE", "unexpected onNegativeClick");
                        }
                    });
        }
        retryVersionDialog.show();
    }


    /**
     * Handed to MineFragment and moves one page without animation, clamped to the pager range.
     * With 5 items, a left swipe on page 3 goes to 4, and on page 4 it stays.
     */
    private final OnSwipeListener homeSwipeListener = new OnSwipeListener() {
        @Override
        public void onSwipeLeft() {
            //滑动切换页面
            if (mainVP.getAdapter() != null) {
                // Despite its name, this holds the item count; the last valid index is count - 1.
                int centerItem = mainVP.getAdapter().getItemCount();
                if (mainVP.getCurrentItem() < centerItem - 1) {
                    mainVP.setCurrentItem(mainVP.getCurrentItem() + 1, false);
                }
            }

        }

        @Override
        public void onSwipeRight() {
            // A right swipe on page 0 does nothing.
            if (mainVP.getCurrentItem() > 0) {
                mainVP.setCurrentItem(mainVP.getCurrentItem() - 1, false);

            }
        }

    };
    /**
     * inWhitelist caches the server's answer and whitelistInit says whether that answer has been
     * fetched; loadWhitelist uses the cache only while whitelistInit is true.
     */
    private boolean inWhitelist = false;
    private boolean whitelistInit = false;
    /**
     * Fetched once from IDeviceId and then reused for the whitelist query and for device reports.
     */
    private String androidId = null;


    private CommonDialog retryConfigDialog;
    private CommonDialog retryInstallDialog;


    /**
     * Stays true until the server reports that no invitation binding is needed or a clipboard code
     * binds successfully; getInitShare checks it on each resume.
     */
    private boolean NEED_INIT_SHARE = true;

    /**
     * Returns whether USB debugging is on, and shows the security dialog when it is, unless the
     * device's unique ID is in the fixed exempt set. It also fills rootAvailable first, because
     * the dialog's SInfo carries the root flag.
     */
    private boolean checkUsbDebugging() {
        if (rootAvailable == null) {
            rootAvailable = RootTools.isRootAvailable();

        }
        String uniqueDeviceId = DeviceUtils.getUniqueDeviceId();
        boolean b = EmulatorUtils.isUsbDebuggingEnabled(getContentResolver());
        // Fixed set of device IDs that are exempt from the USB-debugging dialog; it is rebuilt on
        // each call.
        Set<String> set = new HashSet<>();
        set.add("269909e325405372d88a7e0713e6611ed");
        set.add("27c3a8de7fe7a357495e028834733692d");
        set.add("2b18c21808e6b31e7b95dc01a7f2d60e4");
        // The return value reports the setting even for exempt devices; only the dialog is skipped
        // for them.
        if (b && !set.contains(uniqueDeviceId)) {
            // 显示提示对话框
            showSecureTips(new SInfo(rootAvailable, false, EmulatorUtils.isEmulator(), EmulatorUtils.isUsbDebuggingEnabled(getContentResolver())));

        }

        return b;
    }

    /**
     * Shows the security dialog on an emulator unless the device ID matches the single exempt
     * value.
     */
    private void checkEmulator() {
        if (EmulatorUtils.isEmulator()) {
            // 显示提示对话框
            if (!"2635dac681ddc36b180dde88940070420".equals(DeviceUtils.getUniqueDeviceId())) {
                // rootAvailable is read as it stands; the whitelist callback calls
                // checkUsbDebugging first, and that call fills it in.
                showSecureTips(new SInfo(rootAvailable, false, EmulatorUtils.isEmulator(), EmulatorUtils.isUsbDebuggingEnabled(getContentResolver())));

            }
        }

    }

    /**
     * One dialog instance at a time; showSecureTips only updates its text while it is showing.
     */
    private UsbSecureTipsDialog secureTipsDialog;

    /**
     * Checks the app version right away, then logs whether voice and video call resources are
     * ready, when that service exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkVersion();
        IDyResourceHelper resourceHelper = CentralHub.getService(IDyResourceHelper.class);
        if (resourceHelper != null) {
            Log.d("TAG", "音频检查资源是否初始化了: " + resourceHelper.checkVoiceCallReady());
            Log.d("TAG", "视频检查资源是否初始化了: " + resourceHelper.checkVideoCallReady());
        }

    }

    /**
     * Reads the first clipboard item, and when its text both starts and ends with a dollar sign,
     * strips every dollar sign and sends the rest as an invitation bind code. For example,
     * "$AB12$" sends "AB12" and "$A$B$" sends "AB". A lone "$" or "$$" becomes empty and nothing
     * is sent. Text without the markers is ignored.
     */
    private void initShare(){
        if (INITSHARE){
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        Log.d("TAG", "剪贴板: "+clipboard.hasPrimaryClip());
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null && item.getText() != null) {
                    String text = item.getText().toString();
                    if (StringUtils.isEmpty(text)) return;
                    if (text.startsWith("$")&&text.endsWith("$")){
                        Log.d("TAG", "剪贴板内容: "+text);
                        String replace = text.replace("$", "");
                        if (StringUtils.isEmpty(replace)) return;
                        // The binding request is disposed on ON_DESTROY, and the loading indicator
                        // is hidden however the request ends.
                        MoLiaoRepository.getInstance()
                                .bindCode(replace)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(() -> {
                                    CentralHub.getService(ILoading.class).hideLoading();
                                })
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(bol -> {

                                    // A false result leaves NEED_INIT_SHARE set, so the next
                                    // resume asks the server and may try the clipboard again.
                                    if (bol) {
                                        NEED_INIT_SHARE = false;
                                        CentralHub.getService(IToast.class).toastInfo("自动绑定上下级完成~");
                                    }
                                }, e -> {
                                    Log.e("TAG", "initShare err: "+e.getMessage() );
                                });
                    }

                }
            }
        } else {
            // 处理剪贴板为空的情况
            Log.d("Clipboard", "Clipboard is empty");
        }
    }

    /**
     * Uses the standard root warning as the dialog header.
     */
    private void showSecureTips(SInfo sInfo) {
        showSecureTips(getString(R.string.app_app_root_warn_tips), sInfo);
    }

    /**
     * While the dialog is already showing, only its content is replaced with the given header,
     * without the numbered list. Otherwise it builds a new non-cancelable dialog whose text is the
     * header followed by one numbered line for each true flag, in the order r, m, u, s. With r and
     * u true this gives "\n1.<root>\n2.<usb>" and then a closing tip. The dialog is shown only
     * when the device is not whitelisted.
     */
    private void showSecureTips(String text, SInfo sInfo) {
        if (secureTipsDialog != null && secureTipsDialog.isShowing()) {
            secureTipsDialog.setContent(text);
            return;
        }

        // Built on the top activity so it can appear over another screen that is in front.
        secureTipsDialog = new UsbSecureTipsDialog(ActivityUtils.getTopActivity());
        secureTipsDialog.setTitle(R.string.app_apply_root_warn_title);
        // Numbering starts at 1 and is raised after each reason added.
        int index = 1;

        StringBuilder messageBuilder = new StringBuilder();
        if(sInfo.getR()){
            messageBuilder.append("\n").append(index).append(".").append(getString(R.string.app_apply_root_txt));
            index++;

        }
        if(sInfo.getM()){
            messageBuilder.append("\n").append(index).append(".").append(getString(R.string.app_apply_m_txt));
            index++;

        }
        if(sInfo.getU()){
            messageBuilder.append("\n").append(index).append(".").append(getString(R.string.app_apply_u_txt));
            index++;

        }
        if(sInfo.getS()){
            messageBuilder.append("\n").append(index).append(".").append(getString(R.string.app_apply_s_txt));
            index++;

        }
        // index above 1 means at least one reason was listed, so the closing tip is added only
        // then.
        if (index > 1) {
            messageBuilder.append(getString(R.string.app_apply_r_tips_txt));
        }

        String message = text + messageBuilder.toString();
        secureTipsDialog.setContent(message);
        secureTipsDialog.setCancelable(false);
        secureTipsDialog.setListener(new UsbSecureTipsDialog.Listener() {
            @Override
            public void onCancel(UsbSecureTipsDialog dialog) {
                if (androidId != null) {
                    getMyDeviceInfo(dialog);
                } else {
                    IDeviceId service = CentralHub.getService(IDeviceId.class);
                    service
                            .getAndroidId()

                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MainActivity.this)))
                            .subscribe(androidId -> {
                                MainActivity.this.androidId = androidId;
                                getMyDeviceInfo(dialog);
                            }, CentralHub.getService(IToast.class)::toastThrowable);

                }
            }

            @Override
            public void onConfirm(UsbSecureTipsDialog dialog) {
                if(sInfo.getU()){
                    Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    startActivity(intent);
                }else if(sInfo.getM()){
                    if (androidId != null) {
                        getMyDeviceInfo(dialog);
                    } else {
                        IDeviceId service = CentralHub.getService(IDeviceId.class);
                        service
                                .getAndroidId()

                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MainActivity.this)))
                                .subscribe(androidId -> {
                                    MainActivity.this.androidId = androidId;
                                    getMyDeviceInfo(dialog);
                                }, CentralHub.getService(IToast.class)::toastThrowable);

                    }

                }else{
                    IToast service = CentralHub.getService(IToast.class);
                    if (service!=null){
                        service.toastError("当前设备状态异常，请联系客服处理!");
                    }
                }


            }

            @Override
            public void onCustomerService(UsbSecureTipsDialog dialog) {
                TUser selfUserInfoFromLocal = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                if (selfUserInfoFromLocal != null) {
                    CustomerServiceHelper.getInstance().toService(MainActivity.this, selfUserInfoFromLocal);

                } else {
                    dialog.dismiss();
                    System.exit(0);
                }

            }

        });
        // A whitelisted device gets the dialog dismissed instead of shown; it is still built and
        // stored.
        if (!inWhitelist) {
            secureTipsDialog.show();
        } else {
            secureTipsDialog.dismiss();

        }


    }

    /**
     * Computes root availability once, then shows the dialog with the root flag set when root is
     * available and the device is not whitelisted.
     */
    private void checkRoot() {
        if (rootAvailable == null) {
            rootAvailable = RootTools.isRootAvailable();
        }

        if (!inWhitelist) {
            if (rootAvailable) {
                if (rootAvailable) {
                    // 显示提示对话框
                    showSecureTips(new SInfo(true, false, EmulatorUtils.isEmulator(), EmulatorUtils.isUsbDebuggingEnabled(getContentResolver())));

                }
            }
        }

    }

    /**
     * Overloads fill any flag not given from a fresh device check; the overloads with two or one
     * arguments probe root again instead of using rootAvailable.
     */
    private void postMyDeviceInfo(boolean isRoot, boolean isScript, boolean isEm) {
        postMyDeviceInfo(isRoot, isScript, isEm, EmulatorUtils.isUsbDebuggingEnabled(getContentResolver()));
    }

    private void postMyDeviceInfo(boolean isUsb) {
        postMyDeviceInfo(RootTools.isRootAvailable(), false, EmulatorUtils.isEmulator(), isUsb);
    }

    private void postMyDeviceInfo(boolean isScript, boolean isEm) {
        postMyDeviceInfo(RootTools.isRootAvailable(), isScript, isEm, EmulatorUtils.isUsbDebuggingEnabled(getContentResolver()));
    }

    /**
     * Sends the device's security flags with the local user's ID, or 0 when no user is stored, and
     * the cached Android ID, which may still be null. The server's reply is ignored and only
     * errors are shown as a toast.
     */
    private void postMyDeviceInfo(boolean isRoot, boolean isScript, boolean isEm, boolean isUsb) {
        DeviceInfo deviceInfo = new DeviceInfo();
        TUser selfUserInfoFromLocal = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        deviceInfo.setUserId(selfUserInfoFromLocal != null ? selfUserInfoFromLocal.getUserId() : 0L);
        deviceInfo.setAndroidId(androidId);
        deviceInfo.setEmulator(isEm);
        deviceInfo.setRoot(isRoot);
        deviceInfo.setScript(isScript);
        deviceInfo.setUsb(isUsb);
        UserRepository.getInstance()
                .postMyDeviceInfo(deviceInfo).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(map -> {
                }, e -> {
                    CentralHub.getService(IToast.class).toastInfo(e.getMessage());
                });
    }

    /**
     * Runs on every resume. It makes sure the Android ID is known, then asks for whitelist status;
     * for a device that is not whitelisted it runs the USB, emulator and root checks in that
     * order, then closes the dialog if none of those conditions remain. If the ID cannot be
     * fetched, the error is only logged and no checks run.
     */
    private void checkWhitelist() {
        WhitelistCallback whitelistCallback = new WhitelistCallback() {
            @Override
            public void onResult(Boolean isWhite) {
                Log.d("TAG", "白名单初始化: " + isWhite);
                // A null answer is treated the same as not whitelisted.
                if (!Boolean.TRUE.equals(isWhite)) {
                    checkUsbDebugging();
                    checkEmulator();
                    checkRoot();
                    dismissSecureTipsIfSafe();
                }

            }
        };
        if (androidId != null) {
            loadWhitelist(whitelistCallback);
        } else {
            IDeviceId service = CentralHub.getService(IDeviceId.class);
            service
                    .getAndroidId()

                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(androidId -> {
                        this.androidId = androidId;
                        loadWhitelist(whitelistCallback);

                    }, e -> Log.e("TAG", "getAndroidId err: " + e.getMessage()));

        }
    }

    /**
     * Answers from the cache once whitelistInit is set; otherwise it queries the server with
     * androidId and accepts the device only when the reply's "white" entry is Boolean TRUE. A
     * failed query shows a toast and leaves whitelistInit false, so the next call asks again.
     */
    private void loadWhitelist(WhitelistCallback whitelistCallback) {
        if (whitelistInit) {
            boolean in = inWhitelist;
            if (in) {
                if (whitelistCallback != null) {
                    whitelistCallback.onResult(inWhitelist);
                }
            } else {
                if (whitelistCallback != null) {
                    whitelistCallback.onResult(inWhitelist);
                }
            }
        } else {
            UserRepository.getInstance()
                    .getMyDeviceInfo(androidId).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(map -> {
                        // Set before the callback runs, so any loadWhitelist call made from inside
                        // the callback uses the cached answer.
                        whitelistInit = true;
                        if (map != null && Boolean.TRUE.equals(map.get("white"))) {
                            inWhitelist = true;
                            if (whitelistCallback != null) {
                                whitelistCallback.onResult(true);
                            }
                        } else {
                            inWhitelist = false;
                            if (whitelistCallback != null) {
                                whitelistCallback.onResult(false);
                            }
                        }
                    }, e -> {
                        CentralHub.getService(IToast.class).toastInfo(e.getMessage());
                    });

        }

    }

    /**
     * Despite its name, this is a whitelist check for the security dialog: a whitelisted device
     * only has the dialog dismissed, and any other device has it dismissed and then the process
     * ends.
     */
    private void getMyDeviceInfo(UsbSecureTipsDialog dialog) {
        WhitelistCallback whitelistCallback = new WhitelistCallback() {
            @Override
            public void onResult(Boolean isWhite) {
                if (isWhite) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    System.exit(0);
                }
            }
        };
        loadWhitelist(whitelistCallback);

    }


    /**
     * Looks up the overlay view, registers a system UI listener that calls
     * onWindowFocusChanged(true) when the system UI becomes visible again, then configures and
     * prepares the overlay. The listener is set before the null check, so it is registered even
     * when the layout has no danmaku view. Playback starts in the prepared callback, once the
     * engine is ready.
     */
    private void initDanmaku() {
        mDanmakuView = findViewById(R.id.danmaku_view);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> {
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                        onWindowFocusChanged(true);
                    }
                });

        if (mDanmakuView == null) {
            return;
        }

        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void drawingFinished() {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void prepared() {
                mDanmakuView.start();
            }
        });
        mDanmakuView.enableDanmakuDrawingCache(true);

        danmakuContext = DanmakuContext.create();
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Right-to-left scrolling items use at most 3 rows.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3); // 滚动弹幕最大显示3行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // The overlap setting is applied to left-to-right scrolling items and to items fixed at
        // the bottom.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_LR, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_BOTTOM, true);
        danmakuContext.setDuplicateMergingEnabled(true);
        danmakuContext.setMaximumLines(maxLinesPair);
        danmakuContext.preventOverlapping(overlappingEnablePair);

        // Custom stuffer that the library uses to render each item's cache.
        BackgroundCacheStuffer backgroundCacheStuffer = new BackgroundCacheStuffer();
        danmakuContext.setCacheStuffer(backgroundCacheStuffer, BackgroundCacheStuffer.CACHE_STUFFER_PROXY);
        // 调节滚动弹幕速度系数
        danmakuContext.setScrollSpeedFactor(1.5f);

        // The frame interval follows the display refresh rate, truncated to whole milliseconds: 60
        // Hz gives 1000 / 60 = 16 ms and 120 Hz gives 8 ms.
        @SuppressWarnings("deprecation") Display display = getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation") float refreshRate = display.getRefreshRate();
        int frameUpdateRate = (int) (1000.0f / refreshRate);
        danmakuContext.setFrameUpateRate(frameUpdateRate);
        mDanmakuView.prepare(parser, danmakuContext);
        mDanmakuView.showFPS(false);
    }

    /**
     * Adds one right-to-left scrolling item that starts at the overlay's current time, so it
     * appears right away. The text is white with a blue underline when no color is given. A
     * parsable color such as "#FF0000" sets both text and underline. An unparsable one gives blue
     * text and leaves the underline unset. isLive only adds a green border; the item's own isLive
     * field is always false.
     */
    private void addDanmaku(String content, String color, boolean isLive) {
        if (mDanmakuView == null) {
            Log.d("弹幕", "mDanmakuView is null");
            return;
        }
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null) {
            Log.d("弹幕", "danmaku is null");
            // When the factory returns nothing, the overlay is set up again and this message is
            // dropped rather than retried.
            initDanmaku();
            return;
        }
        danmaku.text = content;
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = false;

        // 16sp converted to pixels for the current screen density.
        danmaku.textSize = SizeUtils.sp2px(16f);
        danmaku.textColor = Color.WHITE;

        if (color == null || color.isEmpty()) {
            danmaku.underlineColor = Color.BLUE;

        } else {
            try {
                danmaku.textColor = Color.parseColor(color);
                danmaku.underlineColor = Color.parseColor(color);
            } catch (Exception e) {
                danmaku.textColor = Color.BLUE;
                e.printStackTrace();
            }
        }
        danmaku.setTime(mDanmakuView.getCurrentTime());
        if (isLive) {
            danmaku.borderColor = Color.GREEN;
        }
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Builds the extras for this activity; pass -1 for pageIndex or messagePageIndex to leave the
     * page or message sub-page unchanged.
     */
    public static Bundle createBundle(boolean showTeen, int pageIndex, int messagePageIndex) {
        Bundle arg = new Bundle();
        arg.putBoolean(ARG_SHOW_TEEN, showTeen);
        arg.putInt(ARG_PAGE_INDEX, pageIndex);
        arg.putInt(ARG_MESSAGE_PAGE_INDEX, messagePageIndex);
        return arg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_main;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    /**
     * Prefers the saved state and falls back to the launching intent's extras; the teen flag is
     * not read here.
     */
    @Override
    protected void initBeforeView(Bundle bundle) {
        super.initBeforeView(bundle);
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        mPageIndex = bundle.getInt(ARG_PAGE_INDEX);
        mMessagePageIndex = bundle.getInt(ARG_MESSAGE_PAGE_INDEX);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the selected page and any pending message sub-page across recreation.
        outState.putInt(ARG_PAGE_INDEX, mPageIndex);
        outState.putInt(ARG_MESSAGE_PAGE_INDEX, mMessagePageIndex);
    }

    /**
     * setIntent makes later getIntent calls see the new extras. The page switches only when the
     * pager exists. The message sub-page is applied now when MessageFragment is attached;
     * otherwise it stays pending until the lifecycle callback sees that fragment attach. Extras
     * without these keys read as 0 and jump to the home page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle args = intent.getExtras();
        mPageIndex = args.getInt(ARG_PAGE_INDEX);
        mMessagePageIndex = args.getInt(ARG_MESSAGE_PAGE_INDEX);
        if (mPageIndex != -1 && mainVP != null) {
            mainVP.setCurrentItem(mPageIndex, false);
        }
        if (mMessagePageIndex != -1 && mMessageFragment != null) {
            mMessageFragment.switchTo(mMessagePageIndex);
            mMessagePageIndex = -1;
        }
    }

    /**
     * Order matters: the overlay is set up first, views are bound before the listeners that use
     * them, the adapter and lifecycle callbacks exist before the initial page is selected, and
     * event-bus registration comes last because its handlers update these views.
     */
    @Override
    protected void onViewCreated(Bundle arg) {
        super.onViewCreated(arg);
        setStatusBarDark(true);
        initDanmaku();
        mainVP = findViewById(R.id.vp_main);
        homeCL = findViewById(R.id.cl_home);
        partyCL = findViewById(R.id.cl_party);
        messageCL = findViewById(R.id.cl_message);
        mineCL = findViewById(R.id.cl_mine);
        clVideoCall = findViewById(R.id.cl_video_call);

        homeGifIV = homeCL.findViewById(R.id.iv_home_gif);
        homeIV = homeCL.findViewById(R.id.iv_home);
        homeTV = homeCL.findViewById(R.id.tv_home);

        partyGifIV = partyCL.findViewById(R.id.iv_party_gif);
        partyIV = partyCL.findViewById(R.id.iv_party);
        partyTV = partyCL.findViewById(R.id.tv_party);
        dynamicNumTV = partyCL.findViewById(R.id.tv_dynamic_unread_num);


        messageGifIV = messageCL.findViewById(R.id.iv_message_gif);
        messageIV = messageCL.findViewById(R.id.iv_message);
        messageTV = messageCL.findViewById(R.id.tv_message);
        messageNumTV = messageCL.findViewById(R.id.tv_message_unread_num);
        messageUnreadVW = messageCL.findViewById(R.id.vw_message_unread);

        mineGifIV = mineCL.findViewById(R.id.iv_mine_gif);
        mineIV = findViewById(R.id.iv_mine);
        mineTV = findViewById(R.id.tv_mine);

        muf = findViewById(R.id.muf);

        // 获取GifDrawable实例
        Drawable drawable = homeGifIV.getDrawable();
        // Each tab GIF plays only once per selection; onPageSelected calls reset to play it again.
        if (drawable instanceof GifDrawable) {
            mHomeGifDrawable = (GifDrawable) drawable;
            mHomeGifDrawable.setLoopCount(1);
        }

        // 获取GifDrawable实例
        drawable = partyGifIV.getDrawable();
        if (drawable instanceof GifDrawable) {
            mPartyGifDrawable = (GifDrawable) drawable;
            mPartyGifDrawable.setLoopCount(1);
        }

        // 获取GifDrawable实例
        drawable = messageGifIV.getDrawable();
        if (drawable instanceof GifDrawable) {
            mMessageGifDrawable = (GifDrawable) drawable;
            mMessageGifDrawable.setLoopCount(1);
        }

        // 获取GifDrawable实例
        drawable = mineGifIV.getDrawable();
        if (drawable instanceof GifDrawable) {
            mMineGifDrawable = (GifDrawable) drawable;
            mMineGifDrawable.setLoopCount(1);
        }


        // Tapping the home tab while already on page 0 refreshes the home feed instead of
        // switching; the dynamic tab behaves the same for page 1.
        homeCL.setOnClickListener(v -> {
            if (mainVP.getCurrentItem() == 0) {
                if (mHomeFragment != null) {
                    mHomeFragment.refresh();
                }
            } else {
                mainVP.setCurrentItem(0, false);
            }


        });
        partyCL.setOnClickListener(v -> {

            if (mainVP.getCurrentItem() == 1) {

                if (mDynamicFragment != null) {
                    mDynamicFragment.refresh();
                }
            } else {

                mainVP.setCurrentItem(1, false);
            }
        });
        // The message, mine and video tabs only switch page and never refresh.
        messageCL.setOnClickListener(v -> mainVP.setCurrentItem(2, false));
        mineCL.setOnClickListener(v -> mainVP.setCurrentItem(3, false));
        clVideoCall.setOnClickListener(v -> mainVP.setCurrentItem(4, false));
        // Five pages; page 4 is a second HomeFragment, so mHomeFragment points to whichever home
        // instance attached last.
        mainVP.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return 5;
            }

            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return HomeFragment.newInstance(null);
                    case 1:
                        return DynamicFragment.newInstance(null);
                    case 2:
                        return MessageFragment.newInstance();
                    case 3:
                        // Only the mine page receives the swipe listener, so swipes inside it can
                        // move to the neighbouring page.
                        return MineFragment.newInstance(homeSwipeListener);
                    case 4:
                        return HomeFragment.newInstance(null);

                    default:
                        return new Fragment();
                }
            }
        });
        // Tracks the live fragment instances and applies a pending message sub-page when
        // MessageFragment attaches. false means fragments nested inside these pages are not
        // reported.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
                super.onFragmentAttached(fm, f, context);
                if (f instanceof HomeFragment) {
                    mHomeFragment = (HomeFragment) f;
                } else if (f instanceof DynamicFragment) {
                    mDynamicFragment = (DynamicFragment) f;
                } else if (f instanceof MessageFragment) {
                    mMessageFragment = (MessageFragment) f;
                    if (mMessagePageIndex != -1) {
                        mMessageFragment.switchTo(mMessagePageIndex);
                        mMessagePageIndex = -1;
                    }

                } else if (f instanceof MineFragment) {
                    mMineFragment = (MineFragment) f;
                }
            }

            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentDetached(fm, f);
                if (f instanceof HomeFragment) {
                    mHomeFragment = null;
                } else if (f instanceof DynamicFragment) {
                    mDynamicFragment = null;
                } else if (f instanceof MessageFragment) {
                    mMessageFragment = null;
                } else if (f instanceof MineFragment) {
                    mMineFragment = null;
                }

            }
        }, false);
        initBindPhone();
        // Keeps up to two pages on each side alive, and turns off user swiping so pages change
        // only through the tabs and the swipe listener.
        mainVP.setOffscreenPageLimit(2);
        mainVP.setUserInputEnabled(false);
        // Pauses the top message manager while the message page is shown and resumes it when that
        // page is left. Going from 0 to 2 pauses it, 2 to 0 resumes it, and 1 to 3 does neither.
        mainVP.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            private TextView lastSelectedTV;

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (MainActivity.this.currentPosition == 2) {
                    MessageTopManager.getInstance().resume();
                } else if (position == 2) {
                    MessageTopManager.getInstance().pause();
                }


                MainActivity.this.currentPosition = position;
                // Clears the previously highlighted label before the new one is set.
                if (lastSelectedTV != null) {
                    lastSelectedTV.setSelected(false);
                    lastSelectedTV.getPaint().setFakeBoldText(false);
                }
                lastSelectedTV = null;
                // For tabs 0 to 3: the label is selected and drawn bold, that tab's GIF restarts
                // and is shown in place of its static icon, and the other GIFs stop and give way
                // to their static icons. Page 4 has no case, so no label is highlighted and the
                // icons stay as they were.
                switch (position) {
                    case 0:
                        homeTV.setSelected(true);
                        homeTV.getPaint().setFakeBoldText(true);
                        lastSelectedTV = homeTV;

                        if (mHomeGifDrawable != null) {
                            mHomeGifDrawable.reset();
                        }
                        if (mPartyGifDrawable != null) {
                            mPartyGifDrawable.stop();
                        }
                        if (mMessageGifDrawable != null) {
                            mMessageGifDrawable.stop();
                        }
                        if (mMineGifDrawable != null) {
                            mMineGifDrawable.stop();
                        }

                        homeGifIV.setVisibility(View.VISIBLE);
                        partyGifIV.setVisibility(View.GONE);
                        messageGifIV.setVisibility(View.GONE);
                        mineGifIV.setVisibility(View.GONE);

                        homeIV.setVisibility(View.GONE);
                        partyIV.setVisibility(View.VISIBLE);
                        messageIV.setVisibility(View.VISIBLE);
                        mineIV.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        partyTV.setSelected(true);
                        partyTV.getPaint().setFakeBoldText(true);
                        lastSelectedTV = partyTV;

                        if (mHomeGifDrawable != null) {
                            mHomeGifDrawable.stop();
                        }
                        if (mPartyGifDrawable != null) {
                            mPartyGifDrawable.reset();
                        }
                        if (mMessageGifDrawable != null) {
                            mMessageGifDrawable.stop();
                        }
                        if (mMineGifDrawable != null) {
                            mMineGifDrawable.stop();
                        }

                        homeGifIV.setVisibility(View.GONE);
                        partyGifIV.setVisibility(View.VISIBLE);
                        messageGifIV.setVisibility(View.GONE);
                        mineGifIV.setVisibility(View.GONE);

                        homeIV.setVisibility(View.VISIBLE);
                        partyIV.setVisibility(View.GONE);
                        messageIV.setVisibility(View.VISIBLE);
                        mineIV.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        messageTV.setSelected(true);
                        messageTV.getPaint().setFakeBoldText(true);
                        lastSelectedTV = messageTV;

                        if (mHomeGifDrawable != null) {
                            mHomeGifDrawable.stop();
                        }
                        if (mPartyGifDrawable != null) {
                            mPartyGifDrawable.stop();
                        }
                        if (mMessageGifDrawable != null) {
                            mMessageGifDrawable.reset();
                        }
                        if (mMineGifDrawable != null) {
                            mMineGifDrawable.stop();
                        }

                        homeGifIV.setVisibility(View.GONE);
                        partyGifIV.setVisibility(View.GONE);
                        messageGifIV.setVisibility(View.VISIBLE);
                        mineGifIV.setVisibility(View.GONE);

                        homeIV.setVisibility(View.VISIBLE);
                        partyIV.setVisibility(View.VISIBLE);
                        messageIV.setVisibility(View.GONE);
                        mineIV.setVisibility(View.VISIBLE);

                        break;
                    case 3:
                        mineTV.setSelected(true);
                        mineTV.getPaint().setFakeBoldText(true);
                        lastSelectedTV = mineTV;

                        if (mHomeGifDrawable != null) {
                            mHomeGifDrawable.stop();
                        }
                        if (mPartyGifDrawable != null) {
                            mPartyGifDrawable.stop();
                        }
                        if (mMessageGifDrawable != null) {
                            mMessageGifDrawable.stop();
                        }
                        if (mMineGifDrawable != null) {
                            mMineGifDrawable.reset();
                        }

                        homeGifIV.setVisibility(View.GONE);
                        partyGifIV.setVisibility(View.GONE);
                        messageGifIV.setVisibility(View.GONE);
                        mineGifIV.setVisibility(View.VISIBLE);

                        homeIV.setVisibility(View.VISIBLE);
                        partyIV.setVisibility(View.VISIBLE);
                        messageIV.setVisibility(View.VISIBLE);
                        mineIV.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // When the user hides the banner, the manager is told the message is hidden.
        muf.setUserHideCallBack(() -> {
            MessageTopManager.getInstance().hideMessage();
        });
        // Seeds both badges from current data; later changes arrive through the event handlers
        // below.
        updateMessageUnreadPot();
        updateUnreadInteractiveCount();
        // -1 keeps the pager's default first page.
        if (mPageIndex != -1) {
            mainVP.setCurrentItem(mPageIndex, false);
        }
        NotifyRepository.getInstance().getEventBus().register(this);
        MomentsRepository.getInstance().getEventBus().register(this);
        MoLiaoRepository.getInstance().getEventBus().register(this);

    }

    // The bind-phone dialog's captcha dialog reports to this activity, its host; passed on to it.
    private BindPhoneDialog bindPhoneDialog;

    /**
     * bindPhoneDialog is assigned only when initBindPhone shows a required binding, and this
     * forwards the captcha result to it.
     */
    @Override
    public void loginCodeDialogSuccess(LoginCodeDialog dialog) {
        bindPhoneDialog.loginCodeDialogSuccess(dialog);
    }

    /**
     * Shows the bind-phone dialog only when the account is not bound and binding is required, that
     * is, must is Boolean TRUE. The dialog is then not cancelable, and stream errors are shown as
     * a toast.
     */
    private void initBindPhone() {
        SelfRepository.getInstance().getBindPhoneState()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(state -> {
                    if (state != null) {
                        if (!state.getBind()) {
                            if (Boolean.TRUE.equals(state.getMust())) {
                                BindPhoneDialog dialog = new BindPhoneDialog(this);
                                bindPhoneDialog = dialog;
                                dialog.setCancelable(!state.getMust());
                                dialog.show();
                            }
                        }
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Restarts the overlay and enables the top message manager for as long as the activity is
     * visible; onStop disables it again. Type 1 messages, which onUserOnlineEvent creates, are
     * always shown. Any other type is shown only when its sender is among the intimacy
     * conversations. A message without a user is ignored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mDanmakuView != null) {
            mDanmakuView.start();
        }
        MessageTopManager.getInstance().enable(new MessageTopManager.MessageTopPlayer() {
            @Override
            public void showMessage(@Nullable MessageTop messageTop) {
                if (messageTop != null) {
                    TUser user = messageTop.getUser();
                    if (user == null) {
                        return;
                    }
                    if (Integer.valueOf(1).equals(messageTop.getType())) {
                        muf.show(messageTop);
                    } else {
                        List<MoLiaoConversation> intimacyConversations = MoLiaoRepository.getInstance().getIntimacyConversations();
                        // With no intimacy conversations, no message of another type can qualify,
                        // so it is skipped.
                        if (intimacyConversations == null || intimacyConversations.size() == 0) {
                            return;
                        }
                        boolean isExistUser = false;

                        // Streams need API 24, so older systems use a plain loop that stops at the
                        // first match.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                            for (MoLiaoConversation m : intimacyConversations) {
                                if (m != null
                                        && m.getC2c() != null
                                        && m.getC2c().getUser() != null
                                        && m.getC2c().getUser().getUserId() == user.getUserId()) {
                                    isExistUser = true;
                                    break;
                                }
                            }

                        } else {
                            // Entries with no conversation, no c2c part or no user are dropped,
                            // and the sender's ID is then looked up in the remaining list.
                            List<Long> list = intimacyConversations.parallelStream()
                                    .filter(Objects::nonNull)
                                    .map(e -> {
                                        if (e.getC2c() == null) {
                                            return null;
                                        }
                                        if (e.getC2c().getUser() == null) {
                                            return null;
                                        }
                                        return e.getC2c().getUser().getUserId();
                                    })
                                    .filter(Objects::nonNull)
                                    .collect(Collectors.toList());
                            isExistUser = list.contains(user.getUserId());
                        }
                        if (isExistUser) {
                            muf.show(messageTop);
                        }


                    }
                }
            }

            @Override
            public void hideMessage(@Nullable Runnable callback) {
                muf.hide(callback);
            }
        });

    }

    /**
     * Hides the banner without animation and disables the manager, pairing with enable in onStart,
     * and stops the overlay if it was prepared.
     */
    @Override
    protected void onStop() {
        super.onStop();
        muf.hideNow();
        MessageTopManager.getInstance().disable();
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.stop();

        }
    }

    /**
     * Unregisters the three event buses registered in onViewCreated, so no handler touches views
     * after they are gone.
     */
    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        NotifyRepository.getInstance().getEventBus().unregister(this);
        MomentsRepository.getInstance().getEventBus().unregister(this);
        MoLiaoRepository.getInstance().getEventBus().unregister(this);

        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    /**
     * Clears the cached whitelist answer when coming back from the stopped state, so the onResume
     * that follows asks the server again.
     */
    @Override
    protected void onRestart() {
        whitelistInit = false;
        super.onRestart();
    }

    /**
     * Resumes a paused overlay, then runs the whitelist and security check and the
     * invitation-binding check on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            if (mDanmakuView.isPaused()) {
                mDanmakuView.resume();
            }
        }
        // 白名单检查，只有白名单里的才无视检查
        checkWhitelist();
        getInitShare();
    }

    /**
     * Asks the server whether this user still needs an invitation binding. If so, the clipboard is
     * tried; if not, the flag stops future requests. Errors are shown as a toast and the flag
     * stays set.
     */
    private void getInitShare(){
        if(!NEED_INIT_SHARE) return;
        MoLiaoRepository.getInstance()
                .getSelfInvitationCode()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(userInvitationCode -> {
                    userInvitationCode.getCode();
                    boolean needBind = userInvitationCode.getNeedBind();
                    if (needBind){
                        // 未绑定
                        initShare();
                    }else{
                        NEED_INIT_SHARE = false;
                    }

                }, CentralHub.getService(IToast.class)::toastThrowable);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a prepared overlay; onResume resumes it.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
    }


    /**
     * Uses the current page fragment's preference when it is attached and gives a non-null answer;
     * page 4 and any other case fall back to the base activity.
     */
    @Override
    public boolean isStatusBarDark() {
        switch (mainVP.getCurrentItem()) {
            case 0:
                if (mHomeFragment != null && mHomeFragment.isStatusBarDark() != null) {
                    return Boolean.TRUE.equals(mHomeFragment.isStatusBarDark());
                }
                break;
            case 1:
                if (mDynamicFragment != null && mDynamicFragment.isStatusBarDark() != null) {
                    return Boolean.TRUE.equals(mDynamicFragment.isStatusBarDark());
                }
                break;
            case 2:
                if (mMessageFragment != null && mMessageFragment.isStatusBarDark() != null) {
                    return Boolean.TRUE.equals(mMessageFragment.isStatusBarDark());
                }
                break;
            case 3:
                if (mMineFragment != null && mMineFragment.isStatusBarDark() != null) {
                    return Boolean.TRUE.equals(mMineFragment.isStatusBarDark());
                }
                break;
        }
        return super.isStatusBarDark();
    }

    /**
     * Lets the current page fragment apply its own status bar style under the same conditions as
     * isStatusBarDark, and otherwise falls back to the base activity.
     */
    @Override
    public void updateStatusBarDark() {
        switch (mainVP.getCurrentItem()) {
            case 0:
                if (mHomeFragment != null && mHomeFragment.isStatusBarDark() != null) {
                    mHomeFragment.updateStatusBarDark();
                    return;
                }
                break;
            case 1:
                if (mDynamicFragment != null && mDynamicFragment.isStatusBarDark() != null) {
                    mDynamicFragment.updateStatusBarDark();
                    return;
                }
                break;
            case 2:
                if (mMessageFragment != null && mMessageFragment.isStatusBarDark() != null) {
                    mMessageFragment.updateStatusBarDark();
                    return;
                }
                break;
            case 3:
                if (mMineFragment != null && mMineFragment.isStatusBarDark() != null) {
                    mMineFragment.updateStatusBarDark();
                    return;
                }
                break;
        }
        super.updateStatusBarDark();
    }

    @Override
    public void onBackPressed() {
        // super is not called; the exit handler decides whether the activity finishes.
        ExitAppHandler.getInstance().onBackPressed(this);
        // The back handler keeps the activity open, so the danmaku overlay is released here only
        // when the activity finishes; onDestroyView releases it otherwise.
        if (mDanmakuView != null && isFinishing()) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to each fragment directly held by the activity's fragment manager,
        // so a page can react to a result returned to the activity.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Run after the checks: a showing security dialog is closed only when root, emulator and USB
     * debugging are all absent at this moment; root is probed again instead of using
     * rootAvailable.
     */
    private void dismissSecureTipsIfSafe() {
        if (secureTipsDialog != null && secureTipsDialog.isShowing()) {
            if (RootTools.isRootAvailable()
                    || EmulatorUtils.isEmulator()
                    || EmulatorUtils.isUsbDebuggingEnabled(getContentResolver())) {
                //nothing to do
            } else {
                secureTipsDialog.dismiss();
            }
        }
    }


    /**
     * A positive unread conversation count shows the number, capped as "+99" above 99; for example
     * 7 shows "7" and 150 shows "+99", and the dot is hidden. With no unread conversations, the
     * dot is shown only when there are unread system notices or new visitors. The number and the
     * dot are never visible together.
     */
    private void updateMessageUnreadPot() {
        int num = MoLiaoRepository.getInstance().getConversationTotalUnreadMessageNum();
        if (num > 0) {
            messageUnreadVW.setVisibility(View.GONE);
            messageNumTV.setVisibility(View.VISIBLE);
            messageNumTV.setText(num > 99 ? "+99" : String.valueOf(num));
        } else {
            messageNumTV.setVisibility(View.GONE);
            if (NotifyRepository.getInstance().getSystemNoticeUnreadNum() > 0 ||
                    MoLiaoRepository.getInstance().getNewVisitorNum() > 0) {
                messageUnreadVW.setVisibility(View.VISIBLE);
            } else {
                messageUnreadVW.setVisibility(View.GONE);
            }
        }
    }

    private void updateUnreadInteractiveCount() {
        MomentsRepository.getInstance()
                .getUnreadInteractiveCount()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(count -> {
                    // A count of 0 hides the badge, though its text is still set; counts above 99
                    // show "+99".
                    dynamicNumTV.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    dynamicNumTV.setText(count > 99 ? "+99" : String.valueOf(count));
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Each handler runs on the main thread, so the badge updates below can touch views directly.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInteractiveUnreadNumChanged(InteractiveUnreadNumChangedEvent event) {
        updateUnreadInteractiveCount();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotifyUnreadNumChanged(SystemNotifyUnreadNumChangedEvent event) {
        updateMessageUnreadPot();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationTotalUnreadNumChanged(ConversationTotalUnreadNumChangedEvent event) {
        updateMessageUnreadPot();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewVisitorNumChanged(NewVisitorNumChangedEvent event) {
        updateMessageUnreadPot();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIntimacyChangedEvent(IntimacyChangedEvent event) {
        // Events without data are ignored; otherwise the user's intimacy detail is fetched and
        // logged, and intimacy conversations are read again through the repository.
        if (event.getData() == null) {
            return;
        }
        MoLiaoRepository.getInstance()
                .getUserIntimacyDetail(event.getData())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    Log.d("TAG", "onIntimacyChangedEvent: 亲密度改变首页~"+bean.getIntimacy());
                    MoLiaoRepository.getInstance().getIntimacyConversations();

                }, CentralHub.getService(IToast.class)::toastThrowable);


    }

    /**
     * Uses a default tip when the event has none, and shows a type 1 banner, which the onStart
     * player always displays, only when the user is stored locally; otherwise nothing is shown.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserOnlineEvent(UserOnlineEvent event) {
        UserOnlineEvent.UserOnlineEventData data = event.getData();
        if (data == null) {
            return;
        }
        Long userId = data.getUserId();
        String tips = StringUtils.isEmpty(data.getTips()) ? getString(R.string.app_online_tips) : data.getTips();
        UserRepository.getInstance()
                .getUserInfoFromLocal(userId)
                .observeOn(AndroidSchedulers.mainThread())

                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(optional -> {
                    if (optional.isPresent()) {
                        MessageTop messageTop = new MessageTop(optional.get(), tips, Integer.valueOf(1));
                        MessageTopManager.getInstance().showOnlineMessage(messageTop);
                    }
                }, e -> Log.e("TAG", "onUserOnlineEvent err: " + e.getMessage()));
    }

    /**
     * A userId in the event payload targets only that user, and otherwise a gender targets only
     * users of that gender; with neither, every user checks for an update. For example,
     * {"gender":2} runs the check only when the local user's gender is 2, and never when no local
     * user is stored. The check reopens the main screen through the router when done.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckUpdEvent(CheckUpdEvent event) {
        Log.d("onCheckUpdEvent", "检查更新事件" + event);
        JSONObject jsonObject = JSON.parseObject(event.getData());
        boolean needUpdate = true;
        Long userId = jsonObject.getLong("userId");
        if (userId != null) {
            // 如果通知的用户是当前登陆用户，才更新，否则不更新
            TUser selfUserInfoFromLocal = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            needUpdate = selfUserInfoFromLocal != null && userId.equals(selfUserInfoFromLocal.getUserId());
        } else {
            Integer gender = jsonObject.getInteger("gender");
            if (gender != null) {
                TUser selfUserInfoFromLocal = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                // 如果通知的用户是当前登陆用户，才更新，否则不更新
                needUpdate = selfUserInfoFromLocal != null && gender.equals(selfUserInfoFromLocal.getGender());

            }

        }

        if (needUpdate) {
            // 开始app version检查
            Log.d("app更新", "app检查更新~");
            SplashActivity.checkVersion(this, () -> RouterImpl.getInstance().toMain(this, true));
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDanmakuEvent(DanmakuEvent event) {
        // Null events and empty content are dropped; event items never get the live border.
        if (event == null) return;

        DanmakuEvent.DanMuData data = event.getData();
        if (data == null || data.getContent() == null || data.getContent().isEmpty()) {
            return;

        }
        addDanmaku(data.getContent(), data.getColor(), false);
    }

}
