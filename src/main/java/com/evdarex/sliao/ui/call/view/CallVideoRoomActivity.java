/*
 * Runs a one-to-one video call screen. It reads the call partner, entry route and user kind from
 * its extras, builds one of three call view models from them, and binds that model's LiveData to
 * the call controls, timer, avatars and gift and game widgets. When the call is live and overlay
 * permission is granted, leaving through the back key or stopping the screen shrinks the call into
 * an EasyFloat window, moves the task to the back and points the video containers into that
 * window. Tapping the window relaunches this screen, and dismissing the window puts video back
 * into the activity's own containers. The fields back, calling and end coordinate these steps, and
 * the static now counter carries the elapsed call time to the window.
 */
package com.evdarex.sliao.ui.call.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ScreenUtils;
import com.faceunity.core.enumeration.FUAIProcessorEnum;
import com.faceunity.nama.FURenderer;
import com.faceunity.nama.data.FaceUnityDataFactory;
import com.faceunity.nama.listener.FURendererListener;
import com.faceunity.nama.ui.FaceUnityView;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.gyf.immersionbar.ImmersionBar;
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
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.IsFocusBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.NotEnoughMoneyManager;
import com.evdarex.sliao.sdk.VoiceSDKAgora;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.beauty.PreprocessorFaceUnity;
import com.evdarex.sliao.ui.call.model.CallDirectVideoRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallMatchVideoRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallRobotDirectVideoRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallVideoRoomViewModel;
import com.evdarex.sliao.ui.call.model.FloatVideoWindowHelp;
import com.evdarex.sliao.ui.call.model.OnCallVideoClose;
import com.evdarex.sliao.ui.main.MainActivity;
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
import com.evdarex.uikit.util.DragHelper;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.StartActivityUtil;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.util.ViewUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generic over the view model so getViewModel returns whichever subclass getViewModelClass picked.
 * The listener interfaces let each dialog shown from here report its buttons back to this
 * activity, and a dialog is looked up again by its fragment tag.
 */
public class CallVideoRoomActivity<T extends CallVideoRoomViewModel> extends LifecycleToastViewModelActivity<T> implements HasDefaultViewModelProviderFactory, RoomBoxDialog.RoomBoxDialogListener, RoomBoxCreateDialog.RoomBoxCreateDialogListener, CommonWhiteDialogFragment.CommonWhiteDialogFragmentListener, SendGiftDialog.RoomGiftDialogListener, GiftNumInputDialog.GiftNumInputDialogListener, RoomGiftEffectHelper.SeatPositionProvider {
    /**
     * The class name prefixes every argument key, so these keys cannot collide with extras that
     * other screens put in the same intent.
     */
    private static final String NAME = CallVideoRoomActivity.class.getName();

    /**
     * createBundle writes these four keys, initBeforeView reads them and onSaveInstanceState
     * writes them again. A restored activity therefore rebuilds exactly the same kind of view
     * model as the first launch.
     */
    private static final String ARG_USER = NAME + ".arg_user";
    private static final String ARG_FROM_TYPE = NAME + ".arg_from_type";
    private static final String ARG_USER_TYPE = NAME + ".arg_user_type";
    private static final String ARG_IS_CALL_OTHER = NAME + ".arg_is_call_other";

    /**
     * Each show method checks the FragmentManager for its tag before adding a dialog, so repeated
     * taps never stack copies. The two white-dialog callbacks also compare these tags to tell the
     * hang-up dialog from the recharge dialog.
     */
    private static final String FRAGMENT_TAG_PREFIX = CallVideoRoomActivity.class.getName() + "_";
    private static final String FRAGMENT_TAG_BOX = FRAGMENT_TAG_PREFIX + "box";
    private static final String FRAGMENT_TAG_BOX_CREATE = FRAGMENT_TAG_PREFIX + "box_create";
    private static final String FRAGMENT_TAG_BOX_RECORD = FRAGMENT_TAG_PREFIX + "box_record";
    private static final String FRAGMENT_TAG_BOX_NOTICE = FRAGMENT_TAG_PREFIX + "box_notice";
    private static final String FRAGMENT_TAG_ROOM_GIFT = FRAGMENT_TAG_PREFIX + "room_gift";
    private static final String FRAGMENT_TAG_SEND_GIFT_NUM_INPUT = FRAGMENT_TAG_PREFIX + "send_gift_num_input";
    private static final String FRAGMENT_TAG_NOT_ENOUGH_MONEY = FRAGMENT_TAG_PREFIX + "not_enough_money";
    private static final String FRAGMENT_TAG_CONFIRM_HANGUP = FRAGMENT_TAG_PREFIX + "confirm_hangup";

    /**
     * The partner is passed to the view model, to recharge routing, to gifting and to relaunching
     * from the floating window. Only some of those uses check it for null.
     */
    private TUser mUser;
    /**
     * mFromType and mUserType together choose the view model. User type 0 with from type 0 gives
     * the match model, 0 with 1 or 2 gives the direct model, and user type 1 gives the robot model
     * whatever the from type.
     */
    private int mFromType;
    private int mUserType;
    private boolean isCallOther;
    private FrameLayout videoFL;
    private ViewGroup floatingVG;
    private ImageView floatingBgIV;
    private ViewGroup fullVG;
    private ImageView fullBgIV;
    private RoundRectView avatarRRV;
    private ImageView avatarIV;
    private ImageView muteIV;
    private ImageView hangupIV;
    private ImageView cameraIV;
    private ImageView switchRemoteIV;
    private TextView nameTV;
    private TextView tipTV;
    private TextView timeTV;
    private TextView muteTV;
    private TextView hangupTV;
    private TextView cameraTV;
    private LinearLayout gameLL;
    private LinearLayout to_cz_ll;
    private Banner<RoomBannerBean, BannerImageAdapter<RoomBannerBean>> gamesBN;
    private ConstraintLayout giftCL;
    private ImageButton giftIB;
    private DiscountView giftDiscountDV;
    private ImageView giftNewIV;
    private RoomGiftShow giftRGS;
    private CircleIndicator circleIndicator;
    /**
     * Drags videoFL only inside the status-bar-to-screen-bottom rectangle built in initView. It is
     * switched on and off by the view model's canDragFloating stream.
     */
    private DragHelper mFloatingDragHelper;

    private FURenderer mFURenderer;
    private FaceUnityDataFactory mFaceUnityDataFactory;
    private PreprocessorFaceUnity preprocessor;
    /**
     * Flipped by the beauty button; true means the FaceUnity panel is visible and the selected
     * icon is shown.
     */
    private Boolean openMeiyan = false;
    private ImageButton iv_meiyan;
    private FaceUnityView faceUnityView;
    private ImageButton ivBack;
    // 悬浮窗口
    private static final String HOME_FLOAT_WINDOW_TAG = "CVIRAX-2";
    /**
     * Serves as the log tag, as the floating-window tag for the back path, and as the tag handed
     * to FloatVideoWindowHelp.
     */
    private static final String TAG = "CVIRA-1";
    /**
     * Created lazily by getMyProvider and reused for every setupView call, so activity and window
     * containers get the same 6dp corner radius.
     */
    private VideoViewOutlineProvider provider = null;
    /**
     * Cached follow state. It is filled by the isFocus query in onViewModelCreate and set to true
     * after a successful follow, so focusUser does not call the network a second time.
     */
    private boolean isFocus = false;
    private ImageView iv_avatar_right;
    private ImageView iv_avatar_left;
    private TextView tv_focus_info;
    private TextView tv_u_name;

    // 是否是返回桌面
    private Boolean back = null;
    // 是否正在视频，用于视频的回显
    private boolean calling = false;
    // 是否结束了视频
    private boolean end = true;
    /**
     * 包名
     */
    private String packageName = "";
    /**
     * Kept apart from getViewModel so the floating-window callbacks and echoVideoView can reach
     * the model. It is set in onViewModelCreate and filled lazily in the callbacks if still null.
     * Nearby, back is null unless returnBack set it, calling is true between view model setup and
     * room exit, and end is false while video lives in a floating window.
     */
    private CallVideoRoomViewModel CRVM = null;
    /**
     * 通话时长（毫秒），供悬浮窗显示
     */
    private static final AtomicLong now = new AtomicLong();

    /**
     * FLAG_SECURE keeps the call window out of screenshots and screen recordings and off
     * non-secure displays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Builds the launch extras under the same keys that initBeforeView and onSaveInstanceState
     * use.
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
        // A fresh launch has no saved state, so the intent extras act as the source. After
        // recreation, the values saved by onSaveInstanceState are read instead.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        // These fields must be set before the view model is requested, because both
        // getViewModelClass and the factory switch on mUserType and mFromType.
        mUser = savedInstanceState.getParcelable(ARG_USER);
        mFromType = savedInstanceState.getInt(ARG_FROM_TYPE);
        mUserType = savedInstanceState.getInt(ARG_USER_TYPE);
        isCallOther = savedInstanceState.getBoolean(ARG_IS_CALL_OTHER);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the four launch values so that recreation keeps the same partner and view model
        // type.
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARG_USER, mUser);
        outState.putInt(ARG_FROM_TYPE, mFromType);
        outState.putInt(ARG_USER_TYPE, mUserType);
        outState.putBoolean(ARG_IS_CALL_OTHER, isCallOther);
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // Keeps the display awake for the whole time this window is shown, so the call does not
        // dim or lock the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }

    private void initView() {
        videoFL = findViewById(R.id.fl_video);
        floatingVG = findViewById(R.id.fl_floating);
        floatingBgIV = findViewById(R.id.iv_floating_bg);
        fullVG = findViewById(R.id.fl_full);
        fullBgIV = findViewById(R.id.iv_full_bg);
        avatarRRV = findViewById(R.id.rrv_avatar);
        avatarIV = findViewById(R.id.iv_other_avatar);
        iv_avatar_left = findViewById(R.id.iv_avatar_left);
        iv_avatar_right = findViewById(R.id.iv_avatar_right);
        muteIV = findViewById(R.id.iv_mute);
        hangupIV = findViewById(R.id.iv_hangup);
        cameraIV = findViewById(R.id.iv_camera);
        switchRemoteIV = findViewById(R.id.iv_switch_remote_video);
        nameTV = findViewById(R.id.tv_other_id);
        tv_u_name = findViewById(R.id.tv_u_name);
        tv_focus_info = findViewById(R.id.tv_focus_info);
        tipTV = findViewById(R.id.tv_other_state);
        timeTV = findViewById(R.id.tv_link_time);
        muteTV = findViewById(R.id.tv_mute);
        hangupTV = findViewById(R.id.tv_hangup);
        cameraTV = findViewById(R.id.tv_camera);
        gameLL = findViewById(R.id.ll_games);
        to_cz_ll = findViewById(R.id.to_cz_ll);
        // The recharge shortcut passes the partner's user id. A tap while mUser is null does
        // nothing.
        to_cz_ll.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                if (null != mUser) {
                    RouterImpl.getInstance().toMineRecharge(CallVideoRoomActivity.this, mUser.getUserId());
                }
            }
        });
        giftCL = findViewById(R.id.cl_gift);
        giftIB = findViewById(R.id.ibtn_send_gift);
        giftDiscountDV = findViewById(R.id.dv_gift_discount);
        giftNewIV = findViewById(R.id.iv_gift_new);
        giftRGS = findViewById(R.id.rgs_gift);
        gamesBN = findViewById(R.id.bn_games);
        ivBack = findViewById(R.id.iv_back);
        // The on-screen back button takes the same returnBack path as the hardware back key, which
        // shrinks the call into a floating window.
        ivBack.setOnClickListener((ThrottleClickListener) v -> returnBack());
        circleIndicator = findViewById(R.id.circle_indicator);
        // The drag bounds start at the status bar height and run to the full screen width and
        // height, so the small video cannot be dragged under the status bar.
        mFloatingDragHelper = new DragHelper(videoFL, new RectF(0, ImmersionBar.getStatusBarHeight(this), ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()));
        // This click handler is replaced in onViewModelCreate and again in echoVideoView. The
        // later binds call the stored model, but the effect is the same switch between small and
        // large video.
        videoFL.setOnClickListener((ThrottleClickListener) v -> getViewModel().switchVideoView());
        muteIV.setOnClickListener((ThrottleClickListener) v -> getViewModel().switchQuiet());
        hangupIV.setOnClickListener((ThrottleClickListener) v -> showConfirmHangupDialog());
        cameraIV.setOnClickListener((ThrottleClickListener) v -> getViewModel().switchCamera());
        switchRemoteIV.setOnClickListener((ThrottleClickListener) v -> getViewModel().switchRemoteViewVisibility());
        // Tapping the right avatar follows the partner. focusUser skips the request when the
        // partner is already followed.
        iv_avatar_right.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                if (null != mUser) {
                    focusUser(mUser.getUserId());
                }
            }
        });

        // 美颜模块初始化
        faceUnityView = findViewById(R.id.fu_view);


        // 游戏轮播图
        MoLiaoRepository.getInstance()
                .getConfigPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // The game banner is shown only when the config's smash flag is exactly
                    // Boolean.TRUE. A null config or a null flag hides it.
                    boolean show = (bean != null && Boolean.TRUE.equals(bean.getSmash()));
                    if (!show) {
                        gamesBN.setVisibility(View.GONE);
                        return;
                    }
                    gamesBN.setVisibility(View.VISIBLE);
                    // Each banner page shows a local image resource from
                    // RoomBannerBean.getBannerData, scaled with FIT_CENTER so the whole artwork
                    // stays visible.
                    BannerImageAdapter adapter = new BannerImageAdapter<RoomBannerBean>(RoomBannerBean.getBannerData()) {

                        @Override
                        public void onBindView(BannerImageHolder holder, RoomBannerBean data, int position, int size) {
                            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            ImageUtil.getInstance().loadImageLocal(CallVideoRoomActivity.this, data.getImageRes(), holder.imageView, null);
                        }
                    };
                    // The lifecycle observer ties banner autoplay to this activity. The indicator
                    // uses 4dp dots, half-transparent white for normal pages and opaque white for
                    // the selected page.
                    gamesBN.setAdapter(adapter, true)
                            .addBannerLifecycleObserver(this)
                            .setOrientation(Banner.HORIZONTAL)
                            .setIndicator(circleIndicator, false)
                            .setIndicatorNormalColor(Color.parseColor("#80FFFFFF"))
                            .setIndicatorSelectedColor(Color.parseColor("#FFFFFFFF"))
                            .setIndicatorWidth(SizeUtils.dp2px(4), SizeUtils.dp2px(4));
                    // The position index decides the action, so it depends on the order of entries
                    // in the banner data. Position 0 opens the golden egg game, position 1 opens
                    // the box dialog, and any other position is ignored.
                    gamesBN.setOnBannerListener((data, position) -> {
                        switch (position) {
                            case 0:
                                RouterImpl.getInstance().toRoomGoldenEgg(this, false);
                                break;
                            case 1:
                                showBoxDialog();
                                break;
                        }
                    });
                }, CentralHub.getService(IToast.class)::toastThrowable);

        // 初始化礼物模块
        new GiftDiscountNewHelper(this, giftIB, giftDiscountDV, giftNewIV, v -> showGiftDialog());
        // The config is read synchronously from the local cache, and its chat tips feed the
        // marquee announcement view.
        ConfigBean configFromLocal = MoLiaoRepository.getInstance().getConfigFromLocal();
        // 跑马灯
        ((ChatAnnouncementView) findViewById(R.id.cav_announcement))
                .setContent(configFromLocal.getChatTips());
        iv_meiyan = findViewById(R.id.iv_meiyan);
        faceUnityView = findViewById(R.id.fu_view);
        // Each tap flips openMeiyan, then shows or hides the FaceUnity panel and swaps the button
        // icon to match the new state.
        iv_meiyan.setOnClickListener(v -> {
            openMeiyan = !openMeiyan;
            if (openMeiyan) {
                faceUnityView.setVisibility(View.VISIBLE);
                iv_meiyan.setImageResource(R.drawable.app_iv_bfu_select);
            } else {
                faceUnityView.setVisibility(View.GONE);
                iv_meiyan.setImageResource(R.drawable.app_iv_bfu);
            }
        });
        // Beauty setup runs last, after faceUnityView has been looked up, because the data factory
        // binds to that view.
        initFUModule();
    }

    /**
     * Builds the beauty pipeline. A data factory is bound to the panel, function indexes 2 to 5
     * are selected in that order, and the current renderer is bound. The surface listener keeps
     * the shared FURenderer in step with the preprocessor's surface.
     */
    private void initFUModule(){
        preprocessor = new PreprocessorFaceUnity();
        mFaceUnityDataFactory = new FaceUnityDataFactory(0);
        faceUnityView.bindDataFactory(mFaceUnityDataFactory);
        mFaceUnityDataFactory.onFunctionSelected(2);
        mFaceUnityDataFactory.onFunctionSelected(3);
        mFaceUnityDataFactory.onFunctionSelected(4);
        mFaceUnityDataFactory.onFunctionSelected(5);
        mFaceUnityDataFactory.bindCurrentRenderer();
        Log.d(TAG, "美颜道具使用成功: ");

        // 获取FURenderer实例以便后续使用
        mFURenderer = FURenderer.getInstance();

        preprocessor.setSurfaceListener(new PreprocessorFaceUnity.SurfaceViewListener() {
            @Override
            public void onSurfaceCreated() {
                // Each new surface binds a listener that only logs tracking and fps changes, then
                // binds the current renderer again. Rebinding is needed because onSurfaceDestroyed
                // releases the renderer.
                mFURenderer.bindListener(new FURendererListener() {
                    @Override
                    public void onTrackStatusChanged(FUAIProcessorEnum type, int status) {
                        Log.d(TAG, "onTrackStatusChanged: " + type);
                    }

                    @Override
                    public void onFpsChanged(double fps, double callTime) {
                        Log.d(TAG, "onFpsChanged: " + fps);
                    }

                });
                // 重新绑定当前渲染器
                mFaceUnityDataFactory.bindCurrentRenderer();

            }

            @Override
            public void onSurfaceDestroyed() {
                // Releasing here frees renderer resources when the surface goes away. The next
                // onSurfaceCreated restores the binding.
                mFURenderer.release();
            }
        });

        Log.d(TAG, "initRoom: 美颜模块初始化成功!");

    }

    /**
     * Must give the same mapping as CallVideoRoomViewModelFactory.create. For example, user type 0
     * and from type 2 gives CallDirectVideoRoomViewModel in both. Unknown values throw Error
     * rather than an Exception, so a catch of Exception will not trap them. The cast through
     * Class<?> is needed because a concrete Class literal cannot be cast straight to Class<T>.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Class<T> getViewModelClass() {
        switch (mUserType) {
            case 0: {
                switch (mFromType) {
                    case 0:
                        return (Class<T>) (Class<?>) CallMatchVideoRoomViewModel.class;
                    case 1:
                    case 2:
                        return (Class<T>) (Class<?>) CallDirectVideoRoomViewModel.class;
                    default:
                        throw new Error("Wrong from type: " + mFromType);
                }
            }
            case 1:
                return (Class<T>) (Class<?>) CallRobotDirectVideoRoomViewModel.class;
            default:
                throw new Error("Wrong user type: " + mUserType);
        }
    }

    /**
     * Before API 23, overlay permission is granted at install time, so only newer versions ask
     * Settings at run time. Both floating-window paths depend on this answer.
     */
    private boolean hasOverlayPermission() {
        if (Build.VERSION.SDK_INT >= 23) {// 6.0 才用动态申请权限
            return Settings.canDrawOverlays(getApplicationContext());

        } else {
            return true;
        }
    }

    @Override
    protected void onViewModelCreate() {
        super.onViewModelCreate();
        // The follow query runs only for a known partner. With no partner, both avatars and the
        // follow hint keep their layout defaults.
        if (null != mUser) {

            // 查询是否关注
            SelfRepository.getInstance()
                    .isFocus(Arrays.asList(mUser.getUserId()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(bean -> {
                        // isFocus starts false on each result and becomes true if any non-null
                        // entry is marked focused. A null or empty focuses array leaves it false.
                        isFocus = false;
                        if (null != bean.getFocuses() && bean.getFocuses().length > 0) {
                            for (IsFocusBean.FocusBean focus : bean.getFocuses()) {
                                if (focus != null && focus.getIsFocus()) {
                                    isFocus = true;
                                    break;
                                }
                            }
                        }
                        // When the partner is already followed, the success text replaces the
                        // follow button. Otherwise the button is shown and the text hidden.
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

        CallVideoRoomViewModel viewModel = getViewModel();
        // Stored for the floating-window callbacks, which run outside this method.
        CRVM = viewModel;
        // setupView gets the two activity containers and the shared rounded outline. reduceVideo
        // and echoVideoView later call it again with other containers.
        viewModel.setupView(this, floatingVG, fullVG, getMyProvider());
        // Any emission, whatever its value, marks the call as no longer live and finishes the
        // activity. Clearing calling first stops onStop from opening a home floating window during
        // the finish.
        viewModel.getIsLeaveRoom().observe(this, isLeaveRoom -> {
            calling = false;
            finish();
        });
        // From here on, onStop may open the home floating window.
        calling = true;
        // The same avatar loads sharp into the two avatar images and blurred into both video
        // backgrounds.
        viewModel.getAvatar().observe(this, avatar -> {
            ImageUtil.getInstance().loadAvatar(this, avatar, avatarIV, null);
            ImageUtil.getInstance().loadAvatar(this, avatar, iv_avatar_left, null);
            ImageUtil.getInstance().loadAvatarBlur(this, avatar, fullBgIV, null);
            ImageUtil.getInstance().loadAvatarBlur(this, avatar, floatingBgIV, null);
        });
        viewModel.getIsShowName().observe(this, isShowName -> nameTV.setVisibility(isShowName ? View.VISIBLE : View.GONE));
        viewModel.getName().observe(this, name -> {
            nameTV.setText(name);
            tv_u_name.setText(name);
        });
        viewModel.getIsShowTip().observe(this, isShowTip -> tipTV.setVisibility(isShowTip ? View.VISIBLE : View.GONE));
        viewModel.getTip().observe(this, tip -> tipTV.setText(tip));
        viewModel.getIsShowTime().observe(this, isShowTime -> timeTV.setVisibility(isShowTime ? View.VISIBLE : View.GONE));

        // 通话中计时器
        viewModel.getTime().observe(this, time -> {
            int minute;
            int second;
            if (null != time) {
                // 记录通话时长，供悬浮窗显示
                now.set(time);
                // The time value is in milliseconds. For example, 125000 ms is 125 s, which gives
                // minute 2 and second 5. The raw value goes into now so the floating window can
                // show the same duration, and a null time resets both to zero.
                int timeSecond = (int) (time / 1000);
                minute = timeSecond / 60;
                second = timeSecond - minute * 60;
            } else {
                now.set(0);
                minute = 0;
                second = 0;
            }
            timeTV.setText(I18nUtil.formatString(getString(R.string.app_match_time), minute, second));
        });
        viewModel.getIsShowQuiet().observe(this, isShowQuiet -> {
            if (isShowQuiet) {
                muteIV.setVisibility(View.VISIBLE);
                muteTV.setVisibility(View.VISIBLE);
            } else {
                muteIV.setVisibility(View.GONE);
                muteTV.setVisibility(View.GONE);
            }
        });
        // Chooses one of two mute icons from the current quiet state each time it changes.
        viewModel.getIsQuietOn().observe(this, isOn -> ImageUtil.getInstance().loadImageLocal(this, isOn ? R.mipmap.app_voice_chat_mute2 : R.mipmap.app_voice_chat_mute, muteIV, null));
        viewModel.getIsShowHangUp().observe(this, isShowHangup -> {
            if (isShowHangup) {
                hangupIV.setVisibility(View.VISIBLE);
                hangupTV.setVisibility(View.VISIBLE);
            } else {
                hangupIV.setVisibility(View.GONE);
                hangupTV.setVisibility(View.GONE);
            }
        });
        viewModel.getIsShowSwitchCamera().observe(this, isShowSwitchCamera -> {
            if (isShowSwitchCamera) {
                cameraIV.setVisibility(View.VISIBLE);
                cameraTV.setVisibility(View.VISIBLE);
            } else {
                cameraIV.setVisibility(View.GONE);
                cameraTV.setVisibility(View.GONE);
            }
        });
        // Every emission asks to show the recharge dialog. The tag check inside
        // showNotEnoughMoneyDialog keeps a second warning from stacking.
        viewModel.getWillNotEnoughMoney().observe(this, unused -> {
            showNotEnoughMoneyDialog();
        });
        viewModel.getIsShowGame().observe(this, isShowGame -> {
            if (isShowGame) {
                gameLL.setVisibility(View.VISIBLE);
            } else {
                gameLL.setVisibility(View.GONE);
            }
        });
        viewModel.getIsShowGift().observe(this, isShowGift -> {
            if (isShowGift) {
                giftCL.setVisibility(View.VISIBLE);
            } else {
                giftCL.setVisibility(View.GONE);
            }
        });
        // When dragging is allowed, the partner's avatar frame is hidden and the small video frame
        // shown. The disabled state restores the avatar and hides the frame.
        viewModel.getCanDragFloating().observe(this, canDragFloating -> {
            if (canDragFloating) {
                mFloatingDragHelper.enable();
                avatarRRV.setVisibility(View.GONE);
                floatingVG.setVisibility(View.VISIBLE);
            } else {
                mFloatingDragHelper.disable();
                avatarRRV.setVisibility(View.VISIBLE);
                floatingVG.setVisibility(View.GONE);
            }
        });
        // Shape 0 sets the small video frame to 84dp high and shape 1 to 108dp. Any other value
        // goes to CommonUtil.debugThrow, and the height is left unchanged.
        viewModel.getFloatingShape().observe(this, shape -> {
            switch (shape) {
                case 0:
                    ViewUtils.setViewHeight(floatingVG, SizeUtils.dp2px(84));
                    break;
                case 1:
                    ViewUtils.setViewHeight(floatingVG, SizeUtils.dp2px(108));
                    break;
                default:
                    CommonUtil.debugThrow("Wrong shape: " + shape);
            }
        });
        viewModel.getIsRemoteVideoHidden().observe(this, isHidden -> switchRemoteIV.setSelected(isHidden));
        viewModel.getIsShowHideRemoteVideoUI().observe(this, isShow -> switchRemoteIV.setVisibility(isShow ? View.VISIBLE : View.GONE));
        viewModel.getIsShowFullBg().observe(this, isShow -> fullBgIV.setVisibility(isShow ? View.VISIBLE : View.GONE));
        viewModel.getIsShowFloatingBg().observe(this, isShow -> floatingBgIV.setVisibility(isShow ? View.VISIBLE : View.GONE));

        // The gift animation widget uses this activity as lifecycle owner and as seat provider,
        // whose getSeatPosition returns null.
        giftRGS.setGiftModel(this, this, viewModel.getGiftModel());
        // Rebinds the video click to the captured view model once it exists. The null branch only
        // logs.
        if (null != videoFL) {
            videoFL.setOnClickListener((ThrottleClickListener) v -> viewModel.switchVideoView());
        } else {
            Log.e("videoFL", "videoFL is null");
        }
    }

    @Override
    protected void onDestroyView() {
        // While a floating window holds the video, end is false, so the view model's views are not
        // cleared. dismiss sets end back to true.
        super.onDestroyView();
        if (end) {
            getViewModel().clearView();
        }
    }

    /**
     * If the partner is already followed, only the UI is refreshed. Otherwise focus(userId, 0) is
     * sent and the UI flips after it succeeds. A failure shows a toast and leaves the follow
     * button visible.
     */
    private void focusUser(long userId) {
        if (isFocus) {
            tv_focus_info.setText(R.string.app_mine_focus_successful);
            iv_avatar_right.setVisibility(View.GONE);
            tv_focus_info.setVisibility(View.VISIBLE);
        } else {
            SelfRepository
                    .getInstance()
                    .focus(userId, 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(beans -> {
                        isFocus = true;
                        tv_focus_info.setText(R.string.app_mine_focus_successful);
                        iv_avatar_right.setVisibility(View.GONE);
                        tv_focus_info.setVisibility(View.VISIBLE);
                    }, CentralHub.getService(IToast.class)::toastThrowable);
        }

    }

    /**
     * 悬浮窗辅助类
     */
    private FloatVideoWindowHelp floatWindowHelp;

    /**
     * ViewModelProvider calls this for getViewModel, so the factory needs the same four launch
     * values that getViewModelClass switches on.
     */
    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return new CallVideoRoomViewModelFactory(mUser, mFromType, mUserType, isCallOther);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_video_chat;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected int getBackgroundDrawableResource() {
        return android.R.color.black;
    }

    private void showBoxDialog() {
        // showNow commits the fragment at once, so a second call made straight after finds the tag
        // and is skipped. The same guard is used in every show method below.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BOX) == null) {
            RoomBoxDialog
                    .newInstance(true)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX);
        }
    }

    @Override
    public void roomBoxDialogCreate() {
        // The box dialog's create request opens the create dialog. Success comes back through
        // roomBoxCreateDialogSuccess.
        showBoxCreateDialog();
    }

    @Override
    public void roomBoxDialogRecord(RoomGameBoxLogBean bean) {
        showBoxRecordDialog(bean);
    }

    @Override
    public void roomBoxDialogNotice() {
        showBoxNoticeDialog();
    }

    @Override
    public void roomBoxDialogNotEnoughMoney() {
        // The box flows pass a null user id to the shared not-enough-money handler. The gift flow
        // passes the partner's id instead.
        NotEnoughMoneyManager.getInstance().onNotEnoughMoneyWithUserId(null);
    }

    private void showBoxCreateDialog() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(FRAGMENT_TAG_BOX_CREATE) == null) {
            RoomBoxCreateDialog
                    .newInstance(true)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX_CREATE);
        }
    }

    /**
     * Tells the open box dialog that a box was created so it can react. If that dialog is already
     * gone, the success is dropped.
     */
    @Override
    public void roomBoxCreateDialogSuccess() {
        FragmentManager manager = getSupportFragmentManager();
        RoomBoxDialog dialog = (RoomBoxDialog) manager.findFragmentByTag(FRAGMENT_TAG_BOX);
        if (dialog != null) {
            dialog.onBoxCreateSuccess();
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

    private void showBoxRecordDialog(RoomGameBoxLogBean bean) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BOX_RECORD) == null) {
            RoomBoxOpenRecordDialog
                    .newInstance(bean)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX_RECORD);
        }
    }

    private void showBoxNoticeDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BOX_NOTICE) == null) {
            RoomBoxNoticeDialog
                    .newInstance()
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX_NOTICE);
        }
    }

    /**
     * Offers a single confirm button, with a null cancel label. Confirm is handled in
     * commonWhiteDialogFragmentConfirmClick and goes to recharge.
     */
    private void showNotEnoughMoneyDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_NOT_ENOUGH_MONEY) == null) {
            CommonWhiteDialogFragment
                    .newInstance(
                            true,
                            getString(R.string.app_room_please_recharge),
                            getString(R.string.app_call_room_dialog_not_enough_money),
                            getString(R.string.app_call_room_dialog_not_enough_money_confirm),
                            null,
                            null
                    )
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_NOT_ENOUGH_MONEY);
        }
    }

    /**
     * The hang-up dialog's cancel-position button is the one that ends the call, as
     * commonWhiteDialogFragmentCancelClick shows. The confirm-position button is not handled for
     * this tag.
     */
    private void showConfirmHangupDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CONFIRM_HANGUP) == null) {
            CommonWhiteDialogFragment
                    .newInstance(
                            true,
                            getString(R.string.app_room_please_recharge),
                            getString(R.string.app_call_room_dialog_hangup_content),
                            getString(R.string.app_call_room_dialog_hangup_confirm),
                            getString(R.string.app_call_room_dialog_hangup_cancel),
                            null
                    )
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_CONFIRM_HANGUP);
        }
    }

    @Override
    public void commonWhiteDialogFragmentCancelClick(CommonWhiteDialogFragment dialog) {
        // Only the hang-up dialog's tag triggers this. A loading indicator covers the hangup
        // request and is hidden in doFinally after success, error or disposal at ON_DESTROY. The
        // result is ignored and errors show a toast.
        if (dialog.getTag().equals(FRAGMENT_TAG_CONFIRM_HANGUP)) {
            CentralHub.getService(ILoading.class).showLoading();
            getViewModel().hangup().observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
        }
    }

    @Override
    public void commonWhiteDialogFragmentConfirmClick(CommonWhiteDialogFragment dialog) {
        // The not-enough-money confirm opens recharge for the partner. Other dialogs' confirm
        // clicks are ignored here.
        if (dialog.getTag().equals(FRAGMENT_TAG_NOT_ENOUGH_MONEY)) {
            RouterImpl.getInstance().toMineRecharge(this, mUser.getUserId());
        }
    }

    /**
     * Opens the gift panel aimed at the partner. While it is open, onGiftNumInputDialogNum can
     * change its count.
     */
    private void showGiftDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_GIFT) == null) {
            SendGiftDialog
                    .newInstance(4, null, mUser.getUserId())
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_ROOM_GIFT);
        }
    }

    @Override
    public void giftDialogNotEnoughMoney() {
        // Unlike the box flows, the gift flow reports the shortage with the partner's user id.
        NotEnoughMoneyManager.getInstance().onNotEnoughMoneyWithUserId(mUser.getUserId());
    }

    @Override
    public void giftDialogSendSuccess(RoomGiftKnapsackListBean info) {

    }

    @Override
    public void getGiftOtherListener() {
        // Choosing a custom quantity in the gift panel opens the number input dialog.
        showGiftNumInputDialog();
    }

    private void showGiftNumInputDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEND_GIFT_NUM_INPUT) == null) {
            GiftNumInputDialog
                    .newInstance()
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_SEND_GIFT_NUM_INPUT);
        }
    }

    @Override
    public void onGiftNumInputDialogNum(GiftNumInputDialog dialog, int num) {
        // Passes the typed number to the open gift dialog. If the panel was closed in the
        // meantime, the number is dropped.
        Fragment fragmentRoomGift = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_GIFT);
        if (fragmentRoomGift != null) {
            ((SendGiftDialog) fragmentRoomGift).setGiftNum(num);
        }
    }

    @Override
    protected void onResume() {
        // Coming back to the foreground clears the back marker, then dismisses both floating
        // windows. The dismiss callback registered in suoxiao puts the video back into this
        // activity.
        back = null;
        if (EasyFloat.isShow(TAG)) {
            EasyFloat.dismiss(TAG);
        }
        if (EasyFloat.isShow(HOME_FLOAT_WINDOW_TAG)) {
            EasyFloat.dismiss(HOME_FLOAT_WINDOW_TAG);
        }
        super.onResume();
    }

    @Override
    protected void onRestart() {
        // A restart without a full onResume path still removes both floating windows, in the
        // reverse order.
        super.onRestart();
        if (EasyFloat.isShow(HOME_FLOAT_WINDOW_TAG)) {
            EasyFloat.dismiss(HOME_FLOAT_WINDOW_TAG);
        }
        if (EasyFloat.isShow(TAG)) {
            EasyFloat.dismiss(TAG);
        }
    }

    @Override
    protected void onStop() {
        // The home floating window opens only when a call is live, returnBack has not already run
        // and overlays are allowed. After the back path, back is true, so the stop caused by
        // moveTaskToBack does not open a second window.
        if (calling && back == null && hasOverlayPermission())
            returnHome();
        super.onStop();
    }

    private void returnHome() {
        // The callback runs from createdResult once EasyFloat has built the window, and shows it
        // if it is not already visible.
        execBack(HOME_FLOAT_WINDOW_TAG, () -> {
            // 此时需要显示整个悬浮窗
            if (!EasyFloat.isShow(HOME_FLOAT_WINDOW_TAG)) {
                EasyFloat.show(HOME_FLOAT_WINDOW_TAG);
            } else {
                Log.d(HOME_FLOAT_WINDOW_TAG, "returnHome: 当前已显示");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back is handled, not auto-repeats. Without overlay permission it
        // only logs and the call stays on screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (hasOverlayPermission()) {
                returnBack();
            } else {
                Log.d(TAG, "onKeyDown: 没权限 集成父类");
            }
        }
        // The home key clears back, so a later onStop may open the home floating window again.
        if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0) {
            // 此时应该复原
            back = null;
        }
        // Every key, including back, is reported as not consumed.
        return false;
    }

    /**
     * Left empty so that back navigation never finishes the call screen through this path. Back
     * handling lives in onKeyDown and returnBack.
     */
    @Override
    public void onBackPressed() {
        // 关闭自带的返回按钮
    }

    /**
     * 处理返回键
     */
    private void returnBack() {
        // back must be set before execBack, because moveTaskToBack triggers onStop and onStop
        // opens a window only while back is null.
        back = true;
        execBack(TAG, () -> {
            // Once the floating window exists, the main screen starts in a new task so the app
            // stays usable while the call floats.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(MainActivity.createBundle(true, 2, -1));
            StartActivityUtil.getInstance().startActivity(this, intent);
        });
    }

    /**
     * @param tag 窗口标记
     * @param run 显示之后的行动
     */
    private void execBack(String tag, Runnable run) {
        // If a window with this tag is already visible, nothing happens. Otherwise end is cleared
        // so onDestroyView keeps the call views, and the window is built.
        if (EasyFloat.isShow(tag)) {
            Log.d(tag, "execBack: 当前已在显示");
        } else {
            end = false;
            packageName = getPackageName();
            suoxiao(run, tag);
            // Passing isTaskRoot means the task is moved when this activity is its root. When it
            // is not the root, false is passed and the move applies only to a root activity.
            moveTaskToBack(isTaskRoot());
        }
    }

    private void suoxiao(Runnable run, String tag) {
        // The window stays visible over other apps, snaps to the nearer side after a drag, starts
        // at (10, 200) and is hidden while this activity class is in front.
        EasyFloat.with(this)
                .setLayout(R.layout.app_fragment_float_video_window)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setTag(tag)
                .setDragEnable(true)
                .hasEditText(false)
                .setLocation(10, 200)
                .setLayoutChangedGravity(Gravity.END)
                .setMatchParent(false, false)
                .setAnimator(new DefaultAnimator())
                .setFilter(getClass())
                .registerCallbacks(new OnFloatCallbacks() {
                    // A helper is built over the window view only after the window was created. It
                    // shares the static now counter and TAG, and then the caller's follow-up runs.
                    // The helper's close callback does nothing.
                    @Override
                    public void createdResult(boolean isCreated, String msg, View view) {
                        if (isCreated) {
                            if (CRVM == null) {
                                CRVM = getViewModel();
                            }
                            floatWindowHelp = new FloatVideoWindowHelp(view, new OnCallVideoClose() {
                                @Override
                                public void onClose() {

                                }
                            }, now, TAG);
                            if (null != run) {
                                run.run();
                            }
                        }
                    }

                    @Override
                    public void show(View view) {
                        if (CRVM == null) {
                            CRVM = getViewModel();
                        }
                        // Moves the video into the window's containers before starting the helper.
                        // The helper can be null if show arrives without a successful
                        // createdResult.
                        reduceVideo(view);
                        if (null != floatWindowHelp) {
                            floatWindowHelp.run();
                        }
                    }

                    // Hiding only stops the helper's work and keeps it for a later show.
                    @Override
                    public void hide(View view) {
                        if (null != floatWindowHelp) {
                            floatWindowHelp.stopBeforeFutures();
                        }
                    }

                    @Override
                    public void dismiss() {
                        // Dismissing puts video back into the activity first. Then it removes the
                        // window by tag if still shown, stops and drops the helper, and sets end
                        // so onDestroyView may clear the views again.
                        if (CRVM != null) {
                            echoVideoView();
                        }
                        if (EasyFloat.isShow(tag)) {
                            EasyFloat.dismiss(tag, true);
                        }
                        if (null != floatWindowHelp) {
                            floatWindowHelp.stopBeforeFutures();
                            floatWindowHelp = null;
                        }
                        end = true;
                    }

                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {
                        // Drags on the window are ignored. Only a tap that ends in ACTION_UP
                        // brings the call back.
                        if (MotionEventHandle(motionEvent)) {
                            return;
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            // 返回调用界面
                            packageName = getPackageName();

                            //启动APP的主Activity
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                            if (launchIntent != null) {
                                startActivity(launchIntent);
                            }

                            RouterImpl.getInstance().toCallVideoRoom(CallVideoRoomActivity.this, mUser, mFromType, mUserType, isCallOther);
                        }
                    }

                    @Override
                    public void drag(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void dragEnd(View view) {
                    }
                })
                .show();
    }

    /**
     * 回显视频，进入之后应该隐藏掉悬浮窗口的视频显示, 要对比一下当前哪一个是全屏的
     *
     */
    private void echoVideoView() {
        // Calls the parent's onViewModelCreate, not this class's override, then looks up the
        // activity's containers again. If either is missing, it logs and stops without rebinding.
        super.onViewModelCreate();
        floatingVG = findViewById(R.id.fl_floating);
        fullVG = findViewById(R.id.fl_full);
        if (fullVG == null || floatingVG == null) {
            Log.d("回显错误", "fullVG:" + (fullVG == null) + " floatingVG" + (floatingVG == null));
            return;
        }
        Log.d("开始回显", "echoVideoView回显 floatingVG:" + floatingVG.getId() + " fullVG:" + fullVG.getId());
        boolean isSameView = true;
        VoiceSDKAgora.CallVideoRoomData videoRoomData = VoiceSDKAgora.getInstance().getmCallVideoRoomData();
        // No stored call data or no full view counts as different. So does a full view whose id
        // differs from fl_full. For example, after reduceVideo the stored full view is the
        // window's fl_full1, so the video is bound to the activity containers again.
        if (videoRoomData == null || videoRoomData.getFullView() == null) {
            isSameView = false;
        } else {
            View viewGroup = videoRoomData.getFullView();
            if (fullVG.getId() != viewGroup.getId()) {
                isSameView = false;
            }
        }
        if (isSameView) {
            // When the video already sits in this activity's full container, only the preview is
            // restarted.
            MoLiaoCallVideoRoomRepository.getInstance().startPreview();
        } else {
            // 重新绑定视频视图
            MoLiaoCallVideoRoomRepository.getInstance().stopPreview();
            CRVM.setupView(this, floatingVG, fullVG, getMyProvider());
        }
        if (null != videoFL) {
            // Points the video click at CRVM, the model the rebinding above used.
            videoFL.setOnClickListener((ThrottleClickListener) v -> CRVM.switchVideoView());
        }
    }

    private ViewOutlineProvider getMyProvider() {
        // Built once with a 6dp radius and shared by every setupView call.
        if (provider == null) {
            provider =  new VideoViewOutlineProvider(SizeUtils.dp2px(6));

        }
        return provider;
    }


    /**
     * Shows only the full container inside the window and hides its small one. Preview is always
     * stopped first, then either restarted or rebound. This needs CRVM set, which the show
     * callback does before calling here.
     */
    private void reduceVideo(View view) {
        ViewGroup floatingContainer = view.findViewById(R.id.fl_floating1);
        ViewGroup fullContainer = view.findViewById(R.id.fl_full1);
        floatingContainer.setVisibility(View.GONE);
        MoLiaoCallVideoRoomRepository.getInstance().stopPreview();
        boolean isSameView = true;
        VoiceSDKAgora.CallVideoRoomData videoRoomData = VoiceSDKAgora.getInstance().getmCallVideoRoomData();
        // The comparison mirrors echoVideoView but uses the window's fl_full1. On the first show
        // the stored full view is the activity's fl_full, the ids differ, and setupView moves the
        // video into the window.
        if (videoRoomData == null || videoRoomData.getFullView() == null) {
            isSameView = false;
        } else {
            View viewGroup = videoRoomData.getFullView();
            if (fullContainer.getId() != viewGroup.getId()) {
                isSameView = false;
            }
        }
        if (isSameView) {
            MoLiaoCallVideoRoomRepository.getInstance().startPreview();
        } else {
            MoLiaoCallVideoRoomRepository.getInstance().stopPreview();
            CRVM.setupView(this, floatingContainer, fullContainer, getMyProvider());
        }
    }

    /**
     * Drag tracking state for MotionEventHandle. DownX and DownY hold the last touch point, moveX
     * and moveY the total travelled, and currentMS the press time.
     */
    private float DownX = 0;
    private float DownY = 0;
    private float moveX = 0;
    private float moveY = 0;
    private long currentMS = 0;

    /**
     * 判断是否为拖动，拖动时返回 true
     */
    private boolean MotionEventHandle(MotionEvent event) {
        // Distance adds up the absolute step between successive move events on each axis, so a
        // back-and-forth wiggle still counts.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                DownX = event.getX();
                DownY = event.getY();
                moveX = 0;
                moveY = 0;
                currentMS = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                moveX += Math.abs(event.getX() - DownX);//X轴距离
                moveY += Math.abs(event.getY() - DownY);//y轴距离
                DownX = event.getX();
                DownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                long moveTime = System.currentTimeMillis() - currentMS;//移动时间
                // A touch counts as a drag only if it lasted over 200 ms and travelled over 20 px
                // on either axis. For example, a 150 ms flick of 80 px is still a tap, while a 300
                // ms press that drifted 25 px on X is a drag.
                if (moveTime > 200 && (moveX > 20 || moveY > 20)) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public int[] getSeatPosition(long userId) {
        // Returns null for every user id.
        return null;
    }

    /**
     * Creates the view model picked in getViewModelClass with the constructor arguments each type
     * needs. Only the direct model receives isCallOther and the from type, which is 1 or 2 there.
     */
    private static class CallVideoRoomViewModelFactory implements ViewModelProvider.Factory {

        private final TUser mUser;
        private final int mFromType;
        private final int mUserType;
        private final boolean mIsCallOther;

        public CallVideoRoomViewModelFactory(TUser user, int fromType, int userType, boolean isCallOther) {
            mUser = user;
            mFromType = fromType;
            mUserType = userType;
            mIsCallOther = isCallOther;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass.cast checks that the requested class matches the built model. A mismatch
            // with getViewModelClass throws ClassCastException, and unknown type values throw
            // Error as in getViewModelClass.
            switch (mUserType) {
                case 0: {
                    switch (mFromType) {
                        case 0:
                            return modelClass.cast(new CallMatchVideoRoomViewModel(mUser));
                        case 1:
                        case 2:
                            return modelClass.cast(new CallDirectVideoRoomViewModel(mUser, mIsCallOther, mFromType));
                        default:
                            throw new Error("Wrong from type: " + mFromType);
                    }
                }
                case 1:
                    return modelClass.cast(new CallRobotDirectVideoRoomViewModel(mUser));
                default:
                    throw new Error("Wrong user type: " + mUserType);
            }
        }
    }

    /**
     * 用于处理画面溢出的圆角
     */
    public static class VideoViewOutlineProvider extends ViewOutlineProvider {
        /**
         * Corner radius in pixels. getMyProvider passes 6dp converted to pixels.
         */
        private final float mRadius;

        public VideoViewOutlineProvider(float radius) {
            mRadius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // Only the size of the view's on-screen visible area is used, and the outline is
            // placed at the view's own origin. For example, a fully visible 300 by 400 view gets a
            // rounded rect from (0,0) to (300,400). A view partly off screen gets an outline the
            // size of its visible part.
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int leftMargin = 0;
            int topMargin = 0;
            Rect selfRect = new Rect(leftMargin, topMargin,
                    rect.right - rect.left - leftMargin, rect.bottom - rect.top
                    - topMargin);
            outline.setRoundRect(selfRect, mRadius);
        }
    }
}
