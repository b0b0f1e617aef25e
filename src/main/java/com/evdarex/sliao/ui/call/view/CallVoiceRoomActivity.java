/*
 * Runs a one-to-one voice call screen. It reads the user, source type, user type and call
 * direction from the launch extras or from saved state, and uses them both to choose the view
 * model class and to build it through a nested factory. After the view model exists, LiveData
 * observers push its state into the views: avatar, name, call timer, mute, speaker and hangup
 * buttons, and the gift and game panels. When the user leaves during a call by the back key or by
 * going to the background, an EasyFloat overlay is created and the task is moved back. Tapping the
 * overlay reopens the app, and resuming dismisses the overlays. The activity also hosts the
 * box-game, gift, gift-count, not-enough-money and hangup dialogs, shows each at most once by
 * fragment tag, and receives their callbacks.
 */
package com.evdarex.sliao.ui.call.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ActivityUtils;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.IsFocusBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.NotEnoughMoneyManager;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.call.model.CallDirectVoiceRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallMatchVoiceRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallRobotDirectVoiceRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallVoiceRoomViewModel;
import com.evdarex.sliao.ui.call.model.FloatWindowHelp;
import com.evdarex.sliao.ui.message.widget.DiscountView;
import com.evdarex.sliao.ui.message.widget.GiftDiscountNewHelper;
import com.evdarex.sliao.ui.message.widget.GiftNumInputDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxCreateDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxNoticeDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxOpenRecordDialog;
import com.evdarex.sliao.ui.room.helper.RoomGiftEffectHelper;
import com.evdarex.sliao.ui.room.model.beans.RoomBannerBean;
import com.evdarex.sliao.ui.room.model.beans.RoomGameBoxLogBean;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.sliao.ui.room.widget.RoomGiftShow;
import com.evdarex.sliao.ui.widget.CommonWhiteDialogFragment;
import com.evdarex.sliao.ui.widget.SendGiftDialog;
import com.evdarex.sliao.ui.widget.announcement.ChatAnnouncementView;
import com.evdarex.uikit.activity.LifecycleToastViewModelActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * T is only enforced through unchecked casts. The real view model class is decided at runtime from
 * mUserType and mFromType, first in getViewModelClass and then in the factory, and the two must
 * agree.
 */
@SuppressLint("NonConstantResourceId")
public final class CallVoiceRoomActivity<T extends CallVoiceRoomViewModel> extends LifecycleToastViewModelActivity<T> implements HasDefaultViewModelProviderFactory, RoomBoxDialog.RoomBoxDialogListener, RoomBoxCreateDialog.RoomBoxCreateDialogListener, CommonWhiteDialogFragment.CommonWhiteDialogFragmentListener, SendGiftDialog.RoomGiftDialogListener, GiftNumInputDialog.GiftNumInputDialogListener, RoomGiftEffectHelper.SeatPositionProvider {
    private static final String NAME = CallVoiceRoomActivity.class.getName();
    /**
     * These four keys are shared by createBundle, initBeforeView and onSaveInstanceState. The
     * class-name prefix keeps them apart from other extras in the same intent.
     */
    private static final String ARG_USER = NAME + ".arg_user";

    private static final String ARG_FROM_TYPE = NAME + ".arg_from_type";
    private static final String ARG_USER_TYPE = NAME + ".arg_user_type";
    private static final String ARG_IS_CALL_OTHER = NAME + ".arg_is_call_other";
    /**
     * Serves as the log tag and as the float-window tag for a back-button exit. It is also the tag
     * handed to every FloatWindowHelp.
     */
    private static final String TAG = "CVRA-1";
    /**
     * Float-window tag used when the call screen is left by going home or to the background rather
     * than by the back button.
     */
    private static final String HOME_FLOAT_WINDOW_TAG = "CVRAX-2";
    /**
     * Holds the latest elapsed call time in milliseconds, written by the time observer. Because it
     * is static and passed into FloatWindowHelp, the overlay can read the current value after this
     * activity has moved to the back.
     */
    private static final AtomicLong now = new AtomicLong();

    /**
     * Each dialog tag is used twice: to find an existing fragment so a dialog is never shown
     * twice, and to tell CommonWhiteDialogFragment callbacks apart.
     */
    private static final String FRAGMENT_TAG_PREFIX = CallVoiceRoomActivity.class.getName() + "_";
    private static final String FRAGMENT_TAG_BOX = FRAGMENT_TAG_PREFIX + "box";
    private static final String FRAGMENT_TAG_BOX_CREATE = FRAGMENT_TAG_PREFIX + "box_create";
    private static final String FRAGMENT_TAG_BOX_RECORD = FRAGMENT_TAG_PREFIX + "box_record";
    private static final String FRAGMENT_TAG_BOX_NOTICE = FRAGMENT_TAG_PREFIX + "box_notice";
    private static final String FRAGMENT_TAG_ROOM_GIFT = FRAGMENT_TAG_PREFIX + "room_gift";

    private static final String FRAGMENT_TAG_SEND_GIFT_NUM_INPUT = FRAGMENT_TAG_PREFIX + "send_gift_num_input";
    private static final String FRAGMENT_TAG_NOT_ENOUGH_MONEY = FRAGMENT_TAG_PREFIX + "not_enough_money";
    private static final String FRAGMENT_TAG_CONFIRM_HANGUP = FRAGMENT_TAG_PREFIX + "confirm_hangup";

    /**
     * Created in the float window's createdResult callback, driven by its show and hide callbacks,
     * and set to null on dismiss. Only the most recently created helper is held.
     */
    private FloatWindowHelp floatWindowHelp = null;
    private ImageView bgIV;
    private ImageView otherAvatarIV;

    private ImageView iv_avatar_left;
    private ImageView iv_avatar_right;
    private ImageView muteIV;
    private ImageView hangupIV;
    private ImageView speakerIV;
    private ImageButton ivBack;

    private TextView otherIdTV;
    private TextView linkStateTV;
    private TextView linkTimeTV;
    private TextView tv_u_name;
    private TextView tv_focus_info;
    private TextView muteTV;
    private TextView hangupTV;
    private TextView speakerTV;
    private LinearLayout gameLL;
    private LinearLayout to_cz_ll;
    private ConstraintLayout giftCL;
    private ImageButton giftIB;
    private DiscountView giftDiscountDV;
    private ImageView giftNewIV;
    private RoomGiftShow giftRGS;
    @SuppressWarnings("ConstantConditions")
    private Banner<RoomBannerBean, BannerImageAdapter<RoomBannerBean>> gamesBN;
    @SuppressWarnings("ConstantConditions")
    private CircleIndicator circleIndicator;

    /**
     * Launch arguments, filled in initBeforeView and later read by getViewModelClass and the view
     * model factory.
     */
    private TUser mUser;
    private int mFromType;
    private int mUserType;
    private boolean isCallOther;

    /**
     * Touch-tracking state for MotionEventHandle: the last pointer position, the movement added up
     * since ACTION_DOWN, and the press start time in milliseconds.
     */
    private float DownX = 0f;
    private float DownY = 0f;
    private float moveX = 0f;
    private float moveY = 0f;
    private long currentMS = 0L;
    /**
     * True only after returnBack(). It goes back to null on resume and on the home key, so onStop
     * can tell a back-button exit (float window already made under TAG) from plain backgrounding
     * (float window made under HOME_FLOAT_WINDOW_TAG).
     */
    private Boolean back = null;
    /**
     * True from view model creation until the leave-room signal. onStop only creates the home
     * float window while this is set, so an ended call leaves no overlay behind.
     */
    private boolean calling = false;
    private boolean isFocus = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the call screen out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Builds the extras that initBeforeView reads. fromType and userType must be values that
     * getViewModelClass accepts, or view model creation throws an Error.
     */
    public static Bundle createBundle(TUser user, int fromType, int userType, boolean isCallOther) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_USER, user);
        bundle.putInt(ARG_FROM_TYPE, fromType);
        bundle.putInt(ARG_USER_TYPE, userType);
        bundle.putBoolean(ARG_IS_CALL_OTHER, isCallOther);
        return bundle;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state is preferred, so a recreated activity restores the values written in
        // onSaveInstanceState instead of reading the original intent again.
        Bundle bundle = savedInstanceState != null
                ? savedInstanceState
                : getIntent().getExtras();
        mUser = bundle.getParcelable(ARG_USER);
        mFromType = bundle.getInt(ARG_FROM_TYPE);
        mUserType = bundle.getInt(ARG_USER_TYPE);
        isCallOther = bundle.getBoolean(ARG_IS_CALL_OTHER);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARG_USER, mUser);
        outState.putInt(ARG_FROM_TYPE, mFromType);
        outState.putInt(ARG_USER_TYPE, mUserType);
        outState.putBoolean(ARG_IS_CALL_OTHER, isCallOther);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_voice_chat;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onStop() {
        // A back-button exit sets back to true and has already made its own float window, so only
        // plain backgrounding during a call reaches returnHome. Without overlay permission,
        // nothing is created here.
        if (calling && back == null) {
            if (hasOverlayPermission()) {
                returnHome();
            }
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the activity removes whichever overlay is still showing, whether it came
        // from the home path or the back path.
        if (EasyFloat.isShow(HOME_FLOAT_WINDOW_TAG)) {
            EasyFloat.dismiss(HOME_FLOAT_WINDOW_TAG);
        }
        if (EasyFloat.isShow(TAG)) {
            EasyFloat.dismiss(TAG);
        }
    }

    @SuppressLint({"NonConstantResourceId", "CheckResult"})
    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // Keeps the display on while this window is visible, so the screen does not sleep during a
        // call.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bgIV = findViewById(R.id.iv_bg);
        otherAvatarIV = findViewById(R.id.iv_other_avatar);
        iv_avatar_left = findViewById(R.id.iv_avatar_left);
        iv_avatar_right = findViewById(R.id.iv_avatar_right);
        muteIV = findViewById(R.id.iv_mute);
        hangupIV = findViewById(R.id.iv_hangup);
        speakerIV = findViewById(R.id.iv_speaker);
        ivBack = findViewById(R.id.iv_back);
        // The on-screen back arrow takes the same float-window path as the back key, but without
        // the overlay-permission check that onKeyDown does.
        ivBack.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                returnBack();
            }
        });
        otherIdTV = findViewById(R.id.tv_other_id);
        linkStateTV = findViewById(R.id.tv_link_state);
        linkTimeTV = findViewById(R.id.tv_link_time);
        tv_u_name = findViewById(R.id.tv_u_name);
        tv_focus_info = findViewById(R.id.tv_focus_info);
        muteTV = findViewById(R.id.tv_mute);
        hangupTV = findViewById(R.id.tv_hangup);
        speakerTV = findViewById(R.id.tv_speaker);
        gameLL = findViewById(R.id.ll_games);
        to_cz_ll = findViewById(R.id.to_cz_ll);
        // Opens recharge only when a user was passed in; with a null mUser the tap does nothing.
        to_cz_ll.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                if (mUser != null) {
                    RouterImpl.getInstance().toMineRecharge(CallVoiceRoomActivity.this, mUser.getUserId());
                }
            }
        });
        giftCL = findViewById(R.id.cl_gift);
        giftIB = findViewById(R.id.ibtn_send_gift);
        giftDiscountDV = findViewById(R.id.dv_gift_discount);
        giftNewIV = findViewById(R.id.iv_gift_new);
        giftRGS = findViewById(R.id.rgs_gift);
        gamesBN = findViewById(R.id.bn_games);
        circleIndicator = findViewById(R.id.circle_indicator);

        muteIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                getViewModel().switchQuiet();
            }
        });
        hangupIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                showConfirmHangupDialog();
            }
        });
        speakerIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                getViewModel().switchSpeaker();
            }
        });
        // Reads the app config, preferring the local copy, and is disposed on ON_DESTROY. A null
        // config or a null smash flag both count as false, which hides the game banner.
        MoLiaoRepository.getInstance().getConfigPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        configBean -> {
                            boolean smash = configBean != null && Boolean.TRUE.equals(configBean.getSmash());
                            if (smash) {
                                gamesBN.setVisibility(View.VISIBLE);
                                gamesBN
                                        .setAdapter(new BannerImageAdapter<RoomBannerBean>(RoomBannerBean.getBannerData()) {
                                            @Override
                                            public void onBindView(BannerImageHolder holder, RoomBannerBean data, int position, int size) {
                                                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                ImageUtil.getInstance().loadImageLocal(CallVoiceRoomActivity.this, data.getImageRes(), holder.imageView, null);
                                            }
                                        }, true)
                                        .addBannerLifecycleObserver(this)
                                        .setOrientation(0)
                                        .setIndicator(circleIndicator, false)
                                        .setIndicatorNormalColor(Color.parseColor("#80FFFFFF"))
                                        .setIndicatorSelectedColor(Color.parseColor("#FFFFFFFF"))
                                        .setIndicatorWidth(SizeUtils.dp2px(4), SizeUtils.dp2px(4));
                                // Banner positions are mapped by index: 0 opens the golden-egg
                                // page, 1 opens the box dialog, and any other index is ignored.
                                // This relies on the order of RoomBannerBean.getBannerData().
                                gamesBN.setOnBannerListener((data, position) -> {
                                    if (position == 0) {
                                        RouterImpl.getInstance().toRoomGoldenEgg(this, false);
                                    } else if (position == 1) {
                                        showBoxDialog();
                                    }
                                });
                            } else {
                                gamesBN.setVisibility(View.GONE);
                            }
                        }, CentralHub.getService(IToast.class)::toastThrowable);

        // The helper wires the gift button, discount badge and new-mark to this screen, and opens
        // showGiftDialog on a click.
        new GiftDiscountNewHelper(this, giftIB, giftDiscountDV, giftNewIV, v -> showGiftDialog());
        iv_avatar_right.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                if (mUser != null) {
                    focusUser(mUser.getUserId());
                }
            }
        });
        // Asks whether the current account already follows the other user. If any returned entry
        // is marked as followed, the follow button is hidden and the success text is shown
        // instead.
        if (mUser != null) {
            //noinspection ResultOfMethodCallIgnored
            SelfRepository.getInstance().isFocus(List.of(mUser.getUserId()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(isFocusBean -> {
                        // Reset before scanning, so an empty or null list of focuses leaves the
                        // follow button visible.
                        isFocus = false;
                        if (isFocusBean.getFocuses() != null && isFocusBean.getFocuses().length > 0) {
                            for (IsFocusBean.FocusBean focusBean : isFocusBean.getFocuses()) {
                                if (focusBean != null && focusBean.getIsFocus()) {
                                    isFocus = true;//有则不用显示
                                    break;
                                }
                            }
                        }
                        if (isFocus) {
                            tv_focus_info.setText(R.string.app_mine_focus_successful);
                            tv_focus_info.setVisibility(View.VISIBLE);
                            iv_avatar_right.setVisibility(View.GONE);
                        } else {
                            tv_focus_info.setVisibility(View.GONE);
                            iv_avatar_right.setVisibility(View.VISIBLE);
                        }
                    }, CentralHub.getService(IToast.class)::toastThrowable);
        }

        // Fills the announcement from the locally stored config synchronously, unlike the
        // asynchronous banner config above.
        ConfigBean configBean = MoLiaoRepository.getInstance().getConfigFromLocal();
        ChatAnnouncementView chatAnnouncementView = findViewById(R.id.cav_announcement);
        chatAnnouncementView.setContent(configBean.getChatTips());
    }


    /**
     * If the user is already followed, only the views are updated and no request is sent.
     * Otherwise a follow request runs, and on success the flag is set so that a later tap skips
     * the request.
     */
    private void focusUser(long userId) {
        if (isFocus) {
            tv_focus_info.setText(R.string.app_mine_focus_successful);
            iv_avatar_right.setVisibility(View.GONE);
            tv_focus_info.setVisibility(View.VISIBLE);
        } else {
            SelfRepository.getInstance().focus(userId, 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(o -> {
                        isFocus = true;
                        tv_focus_info.setText(R.string.app_mine_focus_successful);
                        iv_avatar_right.setVisibility(View.GONE);
                        tv_focus_info.setVisibility(View.VISIBLE);
                    }, CentralHub.getService(IToast.class)::toastThrowable);
        }
    }


    /**
     * 上方返回键返回
     */
    private void returnBack() {
        // Marks this as a back-button exit so onStop does not make a second float window under
        // HOME_FLOAT_WINDOW_TAG.
        back = true;
        // backToMain runs inside the float window's created callback, so it only happens after the
        // overlay was actually created.
        execBack(TAG, () -> RouterImpl.getInstance().backToMain(CallVoiceRoomActivity.this));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<T> getViewModelClass() {
        // For example, userType 0 with fromType 0 gives the match model and with fromType 1 the
        // direct model. userType 1 gives the robot model whatever fromType is, and any other value
        // throws an Error.
        switch (mUserType) {
            case 0:
                switch (mFromType) {
                    case 0:
                        return (Class<T>) CallMatchVoiceRoomViewModel.class;
                    case 1:
                        return (Class<T>) CallDirectVoiceRoomViewModel.class;
                    default:
                        throw new Error("Wrong from type: " + mFromType);
                }
            case 1:
                return (Class<T>) CallRobotDirectVoiceRoomViewModel.class;
            default:
                throw new Error("Wrong user type: " + mUserType);
        }
    }

    @SuppressWarnings("CheckResult")
    @Override
    protected void onViewModelCreate() {
        super.onViewModelCreate();

        T vm = getViewModel();
        // The leave signal clears calling before finish(), so the onStop that follows does not
        // open a home float window for a call that has ended.
        vm.getIsLeaveRoom().observe(this, isLeaveRoom -> {
            calling = false;
            finish();
        });
        // Set only once the leave observer is registered, which marks the call as active for
        // onStop.
        calling = true;
        vm.getBackground().observe(this, background -> {
            ImageUtil.getInstance().loadImageBlur(this, background, bgIV, 4, 8, null);
        });
        vm.getAvatar().observe(this, avatar -> {
            ImageUtil.getInstance().loadAvatar(this, avatar, otherAvatarIV, null);
            ImageUtil.getInstance().loadAvatar(this, avatar, iv_avatar_left, null);
        });
        vm.getName().observe(this, name -> {
            otherIdTV.setText(name);
            tv_u_name.setText(name);
        });
        vm.getIsShowTip().observe(this, isShowTip -> {
            linkStateTV.setVisibility(isShowTip ? View.VISIBLE : View.GONE);
        });
        vm.getTip().observe(this, tip -> {
            linkStateTV.setText(tip);
        });
        vm.getIsShowTime().observe(this, isShowTime -> {
            linkTimeTV.setVisibility(isShowTime ? View.VISIBLE : View.GONE);
        });
        // Stores the raw milliseconds in the shared counter, then splits them into minutes and
        // seconds for display. A null value resets both the counter and the text to zero.
        vm.getTime().observe(this, time -> {
            int m;
            int s;
            if (time != null) {
                now.set(time);
                // For example, 125400 ms gives totalS 125, m 2 and s 5. Minutes are not capped, so
                // 3700 seconds shows as 61 minutes and 40 seconds.
                int totalS = (int) (time / 1000);
                m = totalS / 60;
                s = totalS - m * 60;
            } else {
                now.set(0L);
                m = 0;
                s = 0;
            }
            linkTimeTV.setText(I18nUtil.formatString(getString(R.string.app_match_time), m, s));
        });
        vm.getIsShowQuiet().observe(this, isShowQuiet -> {
            if (isShowQuiet) {
                muteIV.setVisibility(View.VISIBLE);
                muteTV.setVisibility(View.VISIBLE);
            } else {
                muteIV.setVisibility(View.GONE);
                muteTV.setVisibility(View.GONE);
            }
        });
        vm.getIsQuietOn().observe(this, isQuietOn -> {
            ImageUtil.getInstance().loadImageLocal(CallVoiceRoomActivity.this, isQuietOn ? R.mipmap.app_voice_chat_mute2 : R.mipmap.app_voice_chat_mute, muteIV, null);
        });
        vm.getIsShowHangUp().observe(this, isShowHangUp -> {
            if (isShowHangUp) {
                hangupIV.setVisibility(View.VISIBLE);
                hangupTV.setVisibility(View.VISIBLE);
            } else {
                hangupIV.setVisibility(View.GONE);
                hangupTV.setVisibility(View.GONE);
            }
        });
        vm.getIsShowSpeaker().observe(this, isShowSpeaker -> {
            if (isShowSpeaker) {
                speakerIV.setVisibility(View.VISIBLE);
                speakerTV.setVisibility(View.VISIBLE);
            } else {
                speakerIV.setVisibility(View.GONE);
                speakerTV.setVisibility(View.GONE);
            }
        });
        vm.getIsSpeakerOn().observe(this, isSpeakerOn -> {
            ImageUtil.getInstance().loadImageLocal(CallVoiceRoomActivity.this, isSpeakerOn ? R.mipmap.app_voice_chat_on_speakerphone2 : R.mipmap.app_voice_chat_on_speakerphone, speakerIV, null);
        });
        // Each emission tries to open the recharge prompt, but the tag check keeps a second copy
        // from stacking while one is open.
        vm.getWillNotEnoughMoney().observe(this, v -> showNotEnoughMoneyDialog());
        vm.getIsShowGame().observe(this, isShowGame -> {
            if (isShowGame) {
                gameLL.setVisibility(View.VISIBLE);
            } else {
                gameLL.setVisibility(View.GONE);
            }
        });
        vm.getIsShowGift().observe(this, isShowGift -> {
            if (isShowGift) {
                giftCL.setVisibility(View.VISIBLE);
            } else {
                giftCL.setVisibility(View.GONE);
            }
        });
        // Binds the gift animation view to the view model's gift model, with this activity as the
        // lifecycle owner and the seat-position provider.
        giftRGS.setGiftModel(this, this, vm.getGiftModel());
    }

    @Override
    public void onBackPressed() {
        // Only logs, so the default back handling does not finish the activity from here. The back
        // key is handled in onKeyDown instead.
        Log.d("onKeyDown", "触发返回");
    }

    /**
     * If an overlay with this tag is already showing, neither a new window nor a task move
     * happens. Otherwise the overlay is requested and the task is moved back at once, without
     * waiting for creation.
     */
    private void execBack(String tag, Runnable runnable) {
        if (EasyFloat.isShow(tag)) {
            return;
        }
        suoxiao(runnable, tag);
        // Passing isTaskRoot() as nonRoot means the task moves back only when this activity is the
        // task root; otherwise the call has no effect.
        CallVoiceRoomActivity.this.moveTaskToBack(CallVoiceRoomActivity.this.isTaskRoot());
    }

    private void suoxiao(Runnable runnable, String tag) {
        // Builds an always-visible, draggable overlay under the given tag that snaps to the
        // nearest horizontal side and starts at (10, 200). Its callbacks keep floatWindowHelp in
        // step with the overlay's lifecycle.
        EasyFloat.with(this)
                .setLayout(R.layout.app_fragment_float_window)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setTag(tag)
                .setDragEnable(true)
                .hasEditText(false)
                .setLocation(10, 200)
                .setLayoutChangedGravity(Gravity.END)
                .setMatchParent(false, false)
                .setAnimator(new DefaultAnimator())
                .setFilter(CallVoiceRoomActivity.this.getClass())
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean isCreated, @Nullable String msg, @Nullable View view) {
                        // On successful creation, the other user's current avatar bitmap, if any,
                        // is handed to the helper, and then the caller's follow-up action runs. If
                        // creation fails, neither happens.
                        if (isCreated) {
                            Drawable drawable = otherAvatarIV.getDrawable();
                            Bitmap bitmap = null;
                            if (drawable != null) {
                                bitmap = ((BitmapDrawable) drawable).getBitmap();
                            }
                            // The helper gets the shared elapsed-time counter and TAG, whichever
                            // tag this window was created under.
                            floatWindowHelp = new FloatWindowHelp(view, bitmap, now, TAG);
                            if (null != runnable) {
                                runnable.run();
                            }
                        }
                    }

                    @Override
                    public void show(@NonNull View view) {
                        // Showing the overlay starts the helper, and hiding it stops the helper's
                        // pending work. Both are skipped before creation or after dismiss.
                        if (floatWindowHelp != null) {
                            floatWindowHelp.run();
                        }
                    }

                    @Override
                    public void hide(@NonNull View view) {
                        if (floatWindowHelp != null) {
                            floatWindowHelp.stopBeforeFutures();
                        }
                    }

                    @Override
                    public void dismiss() {
                        // Stops and drops the helper, then dismisses the tag only if that window
                        // still reports as showing.
                        if (floatWindowHelp != null) {
                            floatWindowHelp.stopBeforeFutures();
                            floatWindowHelp = null;
                        }
                        if (EasyFloat.isShow(tag)) {
                            EasyFloat.dismiss(tag, true);
                        }
                    }

                    @Override
                    public void touchEvent(@NonNull View view, @NonNull MotionEvent motionEvent) {
                        // A touch counts as a tap only when MotionEventHandle did not classify the
                        // gesture as a drag and the action is ACTION_UP. A tap brings the app to
                        // the front through its launch intent and then routes to the call room.
                        if (!MotionEventHandle(motionEvent) && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            Log.i("点击事件", "我又回来了~ " + motionEvent.getAction());
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                            if (launchIntent != null) {
                                startActivity(launchIntent);
                            }
                            // Routes with fromType 1 and userType 0 and the stored isCallOther,
                            // whatever types this activity was first opened with.
                            RouterImpl.getInstance().toCallVoiceRoom(ActivityUtils.getTopActivity(), mUser, 1, 0, isCallOther);
                        }
                    }

                    @Override
                    public void drag(@NonNull View view, @NonNull MotionEvent motionEvent) {
                        Log.d("move", "移动窗口~" + motionEvent.getAction());
                    }

                    @Override
                    public void dragEnd(@NonNull View view) {
                        Log.d("move", "移动窗口结束~");
                    }
                })
                .show();
    }

    /**
     * Returns true only on ACTION_UP, when the press lasted more than 200 ms and the movement
     * added up on either axis is over 20 px. Every other event returns false.
     */
    private boolean MotionEventHandle(MotionEvent motionEvent) {
        boolean isRet = false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DownX = motionEvent.getX();
                DownY = motionEvent.getY();
                moveX = 0;
                moveY = 0;
                currentMS = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the absolute distance since the previous event, so back-and-forth motion
                // keeps growing the total rather than cancelling out.
                moveX += Math.abs(motionEvent.getX() - DownX);
                moveY += Math.abs(motionEvent.getY() - DownY);
                DownX = motionEvent.getX();
                DownY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                long ms = System.currentTimeMillis();
                // For example, with the press down at t=0, 25 px of horizontal movement and
                // release at t=300 ms, the result is true and the gesture is treated as a drag.
                // Releasing at t=150 ms gives false and a tap, however far the pointer moved.
                if ((ms - currentMS) > 200) {
                    if (moveX > 20f || moveY > 20f) {
                        isRet = true;
                    }
                }
                break;
        }
        return isRet;
    }

    //恢复返回
    @Override
    protected void onResume() {
        // Clearing back here means a later onStop is treated as backgrounding again, unless
        // returnBack runs first.
        back = null;
        if (EasyFloat.isShow(TAG)) {
            EasyFloat.dismiss(TAG);
        }
        if (EasyFloat.isShow(HOME_FLOAT_WINDOW_TAG)) {
            EasyFloat.dismiss(HOME_FLOAT_WINDOW_TAG);
        }
        super.onResume();
    }

    //点击home键,or返回键.打开悬浮窗
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With overlay permission, a first back press minimises into the overlay. Without it, the
        // press is only logged and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (hasOverlayPermission()) {
                returnBack();
            } else {
                Log.d(TAG, "onKeyDown: 没权限 集成父类");
            }
        }
        if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0) {

            back = null;

        }
        // Always reports the key as unhandled, including after returnBack has run.
        return false;
    }


    //回到别的桌面
    private void returnHome() {
        // A home or background exit creates the HOME_FLOAT_WINDOW_TAG window. A TAG window that
        // already exists but is hidden is shown again.
        execBack(HOME_FLOAT_WINDOW_TAG, () -> {
            // If the back-path overlay exists but is hidden, it is shown again alongside the new
            // home overlay.
            if (!EasyFloat.isShow(TAG)) {
                EasyFloat.show(TAG);
            }
        });
    }


    private boolean hasOverlayPermission() {
        boolean hasOverlayPermission = true;
        // Before API 23, overlay permission is granted at install time, so it is treated as
        // present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasOverlayPermission = Settings.canDrawOverlays(getApplicationContext());
        }
        return hasOverlayPermission;
    }

    @Nullable
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // A new factory is built on every call from the current field values, so it sees whatever
        // initBeforeView has stored at that point.
        return new CallVoiceRoomViewModelFactory(mUser, mFromType, mUserType, isCallOther);
    }


    @Nullable
    @Override
    public int[] getSeatPosition(long userId) {
        return null;
    }

    /**
     * Builds the concrete call view model from the launch arguments. The modelClass it is given is
     * used only to cast the result.
     */
    private static class CallVoiceRoomViewModelFactory implements ViewModelProvider.Factory {
        private final TUser mUser;
        private final int mFromType;
        private final int mUserType;

        private final boolean mIsCallOther;

        public CallVoiceRoomViewModelFactory(TUser mUser, int mFromType, int mUserType, boolean mIsCallOther) {
            this.mUser = mUser;
            this.mFromType = mFromType;
            this.mUserType = mUserType;
            this.mIsCallOther = mIsCallOther;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            CallVoiceRoomViewModel vm;
            // This mapping must match getViewModelClass. Otherwise the cast below fails with
            // ClassCastException, because the provider asks for the class chosen there.
            switch (mUserType) {
                case 0:
                    switch (mFromType) {
                        case 0:
                            vm = new CallMatchVoiceRoomViewModel(mUser);
                            break;
                        case 1:
                            vm = new CallDirectVoiceRoomViewModel(mUser, mIsCallOther);

                            break;
                        default:
                            throw new Error("Wrong from type: " + mFromType);
                    }
                    break;
                case 1:
                    vm = new CallRobotDirectVoiceRoomViewModel(mUser);
                    break;
                default:
                    throw new Error("Wrong user type: " + mUserType);
            }
            return modelClass.cast(vm);
        }
    }

    /*
        宝箱相关
     */
    private void showBoxDialog() {
        if (getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_BOX) == null) {
            RoomBoxDialog fragment = RoomBoxDialog.newInstance(true);
            fragment.showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX);
        }
    }

    @Override
    public void roomBoxDialogCreate() {
        showBoxCreateDialog();
    }

    @Override
    public void roomBoxDialogRecord(RoomGameBoxLogBean record) {
        showBoxRecordDialog(record);
    }

    @Override
    public void roomBoxDialogNotice() {
        showBoxNoticeDialog();
    }

    @Override
    public void roomBoxDialogNotEnoughMoney() {
        // Passes a null user id to the not-enough-money handler, the same as the other
        // not-enough-money callbacks in this activity.
        NotEnoughMoneyManager.getInstance().onNotEnoughMoneyWithUserId(null);
    }

    private void showBoxCreateDialog() {
        if (getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_BOX_CREATE) == null) {
            RoomBoxCreateDialog fragment = RoomBoxCreateDialog.newInstance(true);
            fragment.showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX_CREATE);
        }
    }

    @Override
    public void roomBoxCreateDialogSuccess() {
        // Forwards a successful box creation to the open box dialog, if there is one. If that
        // dialog is gone, the notice is dropped.
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_BOX);
        if (fragment != null) {
            ((RoomBoxDialog) fragment).onBoxCreateSuccess();
        }
    }

    @Override
    public void roomBoxCreateDialogNotice() {
        showBoxNoticeDialog();
    }

    @Override
    public void roomBoxCreateDialogNotEnoughMoney() {
        NotEnoughMoneyManager.getInstance().onNotEnoughMoneyWithUserId(null);
    }

    private void showBoxRecordDialog(RoomGameBoxLogBean record) {
        if (getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_BOX_RECORD) == null) {
            RoomBoxOpenRecordDialog fragment = RoomBoxOpenRecordDialog.newInstance(record);
            fragment.showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX_RECORD);
        }
    }

    private void showBoxNoticeDialog() {
        if (getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_BOX_NOTICE) == null) {
            RoomBoxNoticeDialog fragment = RoomBoxNoticeDialog.newInstance();
            fragment.showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX_NOTICE);
        }
    }

    private void showNotEnoughMoneyDialog() {
        if (getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_NOT_ENOUGH_MONEY) == null) {
            CommonWhiteDialogFragment fragment = CommonWhiteDialogFragment.newInstance(
                    true,
                    getString(R.string.app_room_please_recharge),
                    getString(R.string.app_call_room_dialog_not_enough_money),
                    getString(R.string.app_call_room_dialog_not_enough_money_confirm),
                    null,
                    null);
            fragment.showNow(getSupportFragmentManager(), FRAGMENT_TAG_NOT_ENOUGH_MONEY);
        }
    }

    private void showConfirmHangupDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CONFIRM_HANGUP) == null) {
            CommonWhiteDialogFragment fragment = CommonWhiteDialogFragment.newInstance(
                    true,
                    getString(R.string.app_room_please_recharge),
                    getString(R.string.app_call_room_dialog_hangup_content),
                    getString(R.string.app_call_room_dialog_hangup_confirm),
                    getString(R.string.app_call_room_dialog_hangup_cancel),
                    null);
            fragment.showNow(getSupportFragmentManager(), FRAGMENT_TAG_CONFIRM_HANGUP);
        }
    }

    @Override//关闭弹窗结束通话
    @SuppressLint("CheckResult")
    public void commonWhiteDialogFragmentCancelClick(CommonWhiteDialogFragment fragment) {
        // Hangup runs from the cancel callback of the confirm-hangup dialog. A loading indicator
        // is shown first and hidden in doFinally, whether the request succeeds or fails, and
        // errors are shown as a toast.
        if (fragment.getTag().equals(FRAGMENT_TAG_CONFIRM_HANGUP)) {
            CentralHub.getService(ILoading.class).showLoading();
            getViewModel()
                    .hangup()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
        }
    }

    @Override
    public void commonWhiteDialogFragmentConfirmClick(CommonWhiteDialogFragment fragment) {
        // Only the not-enough-money dialog reacts to the confirm callback; the hangup dialog's
        // confirm does nothing here.
        if (fragment.getTag().equals(FRAGMENT_TAG_NOT_ENOUGH_MONEY)) {
            RouterImpl.getInstance().toMineRecharge(this, mUser.getUserId());
        }
    }

    private void showGiftDialog() {
        if (getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_ROOM_GIFT) == null) {
            // Uses mUser without a null check, unlike the recharge and follow click handlers.
            SendGiftDialog fragment = SendGiftDialog.newInstance(
                    4,
                    null,
                    mUser.getUserId());
            fragment.showNow(getSupportFragmentManager(), FRAGMENT_TAG_ROOM_GIFT);
        }
    }

    @Override
    public void giftDialogNotEnoughMoney() {
        NotEnoughMoneyManager.getInstance().onNotEnoughMoneyWithUserId(null);
    }

    @Override
    public void giftDialogSendSuccess(RoomGiftKnapsackListBean knapsackItemBean) {

    }

    @Override
    public void getGiftOtherListener() {
        showGiftNumInputDialog();
    }

    private void showGiftNumInputDialog() {
        if (getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_TAG_SEND_GIFT_NUM_INPUT) == null) {
            GiftNumInputDialog fragment = GiftNumInputDialog.newInstance();
            fragment.showNow(getSupportFragmentManager(), FRAGMENT_TAG_SEND_GIFT_NUM_INPUT);
        }
    }

    @Override
    public void onGiftNumInputDialogNum(GiftNumInputDialog fragment, int num) {
        // Passes the entered count to the open gift dialog. If that dialog is no longer present,
        // the number is discarded.
        Fragment customDialog = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_GIFT);
        if (customDialog != null) {
            ((SendGiftDialog) customDialog).setGiftNum(num);
        }
    }
}
