/*
 * Builds the signed-in user's profile page: avatar, nickname, levels, fan and follow counts, VIP
 * tag, online status, a visitor dot and a grid of entries that route to other screens. On the
 * first resume of each view, init binds the views, sends most clicks to onThrottleClick, paints
 * from the repositories' local caches and registers for their events. onDestroyView undoes the
 * registration and clears isInited so the next view is bound again. Every resume then fetches
 * user, VIP, follow and task data from the server. The online icon is re-queried at most every 30
 * seconds, and an offline reply makes the page push the user online. Rx streams deliver on the
 * main thread and are bound to a lifecycle through AutoDispose.
 */
package com.evdarex.sliao.ui.mine;

import android.content.Context;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.permission.IPermissionApplyManager;
import com.evdarex.centralhub.services.permission.PermissionApplyInfo;
import com.evdarex.centralhub.services.resource.IDyResourceHelper;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.NewVisitorNumChangedEvent;
import com.evdarex.datacenter.event.SelfUserInfoChangedEvent;
import com.evdarex.datacenter.event.VipChangedEvent;
import com.evdarex.datacenter.http.modules.base.online.common.Api;
import com.evdarex.datacenter.http.modules.base.online.common.beans.StateBean;
import com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean;
import com.evdarex.datacenter.manager.task.MoLiaoUploadAvatarTaskInfo;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.mine.model.HeaderEditTipBean;
import com.evdarex.sliao.ui.mine.widget.ExchangeCardGiftBagDialog;
import com.evdarex.sliao.ui.mine.widget.ExchangeCardGiftBagSuccessDialog;
import com.evdarex.sliao.ui.mine.widget.HeaderEditTipDialog;
import com.evdarex.sliao.util.CustomerServiceHelper;
import com.evdarex.sliao.util.NumToNumImageUtil;
import com.evdarex.sliao.view.able.MyGestureListener;
import com.evdarex.sliao.view.able.OnSwipeListener;
import com.evdarex.uikit.fragment.BaseFragment;
import com.evdarex.uikit.manager.LoadingManager;
import com.evdarex.uikit.manager.ToastManager;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SpanUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements ThrottleClickListener {
    private FrameLayout mUserInfoFL;
    private LinearLayout mShareAppLL;
    private LinearLayout mLlMyIncome;
    private TextView tvId;
    private LinearLayout mLlMyKnapsack;
    private LinearLayout mLlMyTask;
    private LinearLayout mLlMyGrade;
    private LinearLayout mLlAuthentication, mLlMyRecharge;
    private ConstraintLayout vipCL;
    private ImageView vipTagIV;
    private TextView vipTagTV;
    private LinearLayout mLlMyInvite;
    private LinearLayout mSettingLL;
    private LinearLayout mVisitorLL;
    private View visitorPotVW;

    /**
     * TV_ONLINE_STATUS is an ImageView despite its name; it shows the online or offline icon, and
     * a click pushes the user online.
     */
    private ImageView mIvAvatar, TV_ONLINE_STATUS;
    private TextView mTvNickname;
    private ImageView mIvWealthLevel;
    private ImageView mIvCharmLevel;
    private TextView tvCharmLevel;
    private TextView mUserWealthNum;
    private TextView mTvFansNum;
    private TextView mTvFocusNum;
    private TextView mTvFansNum1;
    private TextView mTvFocusNum1;
    private TextView mTvMyBlock;
    private LinearLayout mLlWealth;

    private LinearLayout myGuardLL;

    private LinearLayout mLlMatchRecord;
    private LinearLayout mLlCustomer;

    private LinearLayout mMyGiftExchangeLL;//我的礼物兑换
    private ImageView mTaskRedPacketTV;
    private ConstraintLayout mOnCLineCustomer;

    /**
     * Set just before init runs and cleared in onDestroyView, so views are bound once per view
     * instance and never reused across views.
     */
    private boolean isInited = false;
    private boolean isOnlineInited = false;

    /**
     * Customer-service red dot, shown on every resume until the repository reports the service as
     * opened.
     */
    private View mVWRedDot;

    /**
     * The swipe listener is stored on the instance rather than in arguments; init forwards page
     * swipes to it.
     */
    public static MineFragment newInstance(OnSwipeListener fasterOnSwipeListener) {
        MineFragment fragment = new MineFragment();
        fragment.setFasterOnSwipeListener(fasterOnSwipeListener);
        return fragment;
    }

    /**
     * May be null; both swipe callbacks in init check it before forwarding.
     */
    private OnSwipeListener fasterOnSwipeListener;

    public OnSwipeListener getFasterOnSwipeListener() {
        return fasterOnSwipeListener;
    }

    public void setFasterOnSwipeListener(OnSwipeListener fasterOnSwipeListener) {
        this.fasterOnSwipeListener = fasterOnSwipeListener;
    }

    /**
     * Hands the vw_status view to BaseFragment.
     */
    @Override
    protected View getStatusBar() {
        return findViewById(R.id.vw_status);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_mine;
    }

    /**
     * Must run after the view exists because every lookup goes through findViewById. It paints
     * from the local caches before it registers on the buses, so any event posted later overwrites
     * that first paint.
     */
    private void init() {
        setStatusBarDark(true);

        Context context = requireContext();
        // Swipes the GestureDetector recognises are relayed to the outer listener, so a horizontal
        // swipe on this page can be handled by whoever created the fragment.
        GestureDetector detector = new GestureDetector(context, new MyGestureListener(new OnSwipeListener() {
            @Override
            public void onSwipeLeft() {
                if (fasterOnSwipeListener != null) {
                    fasterOnSwipeListener.onSwipeLeft();
                }
            }

            @Override
            public void onSwipeRight() {
                if (fasterOnSwipeListener != null) {
                    fasterOnSwipeListener.onSwipeRight();
                }
            }
        }));
        // The detector's return value is the touch listener's result. When it is true the scroll
        // view does not see that event; when it is false scrolling goes on normally.
        findViewById(R.id.ssl_scroll).setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        mUserInfoFL = findViewById(R.id.fl_user_info);
        mShareAppLL = findViewById(R.id.ll_share_app);
        mLlMyIncome = findViewById(R.id.ll_my_income);
        tvId = findViewById(R.id.tv_1);
        mLlMyKnapsack = findViewById(R.id.ll_my_knapsack);
        mLlMyRecharge = findViewById(R.id.ll_my_recharge);
        mLlMyTask = findViewById(R.id.ll_my_task);
        mLlMyGrade = findViewById(R.id.ll_my_grade);
        mLlAuthentication = findViewById(R.id.ll_authentication);
        vipCL = findViewById(R.id.cl_vip);
        vipTagIV = findViewById(R.id.iv_vip_tag);
        vipTagTV = findViewById(R.id.tv_vip_tag);
        mLlMyInvite = findViewById(R.id.ll_my_invite);  // 会员分享
        mSettingLL = findViewById(R.id.ll_setting);
        mVisitorLL = findViewById(R.id.ll_visitor);
        // This row has its own listener instead of onThrottleClick. It navigates first and then
        // resets the new-visitor count on the server. That request is bound to the activity's
        // ON_DESTROY, so it is not cut short when this fragment's view goes away. Failures are
        // only toasted.
        mVisitorLL.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterImpl.getInstance().toMyVisitorListActivity(requireActivity());
                //紧接着清除最新访客红点
                MoLiaoRepository.getInstance().resetSelfNewVisitors()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
            }
        });
        visitorPotVW = findViewById(R.id.vw_visitor_pot);
        mIvAvatar = findViewById(R.id.iv_avatar);
        mTvNickname = findViewById(R.id.tv_nickname);
        TV_ONLINE_STATUS = findViewById(R.id.tv_online_status);
        mIvWealthLevel = findViewById(R.id.iv_wealth_level);
        mIvCharmLevel = findViewById(R.id.iv_charmc_level);
        tvCharmLevel = findViewById(R.id.tv_charmc_level);
        mTvFansNum = findViewById(R.id.tv_fans_num);
        mTvFocusNum = findViewById(R.id.tv_focus_num);
        mTvFansNum1 = findViewById(R.id.tv_fans_num_1);
        mTvFocusNum1 = findViewById(R.id.tv_focus_num_1);
        mUserWealthNum = findViewById(R.id.tv_fans_num_money);
        mTvMyBlock = findViewById(R.id.tv_block_btn);
        mLlMatchRecord = findViewById(R.id.ll_match_record);
        mLlCustomer = findViewById(R.id.ll_customer);
        mMyGiftExchangeLL = findViewById(R.id.ll_my_gift_exchange);
        myGuardLL = findViewById(R.id.ll_my_guard);
        mTaskRedPacketTV = findViewById(R.id.tv_task_red_packet);
        mOnCLineCustomer = findViewById(R.id.cl_online_customer);
        mVWRedDot = findViewById(R.id.vw_red_dot);
        mLlWealth = findViewById(R.id.ll_weather);

        // Each view registered with this is told apart by its id inside onThrottleClick.
        mUserInfoFL.setOnClickListener(this);
        mLlWealth.setOnClickListener(this);

        mTvFansNum.setOnClickListener(this);
        mTvFocusNum.setOnClickListener(this);
        mLlMyIncome.setOnClickListener(this);
        mLlMyKnapsack.setOnClickListener(this);
        mLlMyGrade.setOnClickListener(this);
        mLlAuthentication.setOnClickListener(this);
        mSettingLL.setOnClickListener(this);
        mLlMatchRecord.setOnClickListener(this);
        mLlCustomer.setOnClickListener(this);
        mLlMyTask.setOnClickListener(this);
        vipCL.setOnClickListener(this);
        mLlMyInvite.setOnClickListener(this);
        mMyGiftExchangeLL.setOnClickListener(this);
        mOnCLineCustomer.setOnClickListener(this);
        mLlMyRecharge.setOnClickListener(this);
        myGuardLL.setOnClickListener(this);
        mIvWealthLevel.setOnClickListener(this);
        mIvCharmLevel.setOnClickListener(this);
        mShareAppLL.setOnClickListener(this);
        TV_ONLINE_STATUS.setOnClickListener(this);

        // First paint comes from locally cached visitor count, user and VIP data; no network is
        // needed for it.
        updateNewVisitorNum(MoLiaoRepository.getInstance().getNewVisitorNum());
        updateSelfUserInfo(SelfRepository.getInstance().getSelfUserInfoFromLocal());
        updateSelfVipInfo(SelfRepository.getInstance().getSelfVipInfoFromLocal());
        SelfRepository.getInstance().getEventBus().register(this);

        // The recharge row shows only for a real-person user whose gender is 0, and it is hidden
        // when no local user exists. updateSelfUserInfo applies the same rule again on later
        // changes.
        TUser selfUserInfoFromLocal = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (selfUserInfoFromLocal != null && selfUserInfoFromLocal.getGender() == 0 && selfUserInfoFromLocal.getIsRealPerson()) {
            findViewById(R.id.ll_recharge).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_recharge).setVisibility(View.GONE);
        }

        // The click listener is attached even while the row is GONE, so it works as soon as
        // updateSelfUserInfo makes the row visible.
        findViewById(R.id.ll_recharge).setOnClickListener(v ->
                RouterImpl.getInstance().toGreetSetting(getActivity())
        );

        // Opening the beauty preview needs two gates in order. The dynamic resource must report
        // ready, or a toast is shown and nothing else happens. Then CAMERA and STORAGE must be
        // granted. A false grant result is dropped without a message.
        findViewById(R.id.ll_my).setOnClickListener(v -> {
            if (!CentralHub.getService(IDyResourceHelper.class).checkBeautyPreviewReady()) {
                CentralHub.getService(IToast.class).toastInfo(R.string.app_common_video_module_not_init);
                return;
            }
            CentralHub.getService(IPermissionApplyManager.class)
                    .requestPermission(
                            "CAMERA",
                            "STORAGE"
                    ).observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            RouterImpl.getInstance().toBeautyPreview(getActivity());
                        }
                    }, CentralHub.getService(IToast.class)::toastThrowable);


        });
        // Registration on the second bus happens after the first paint, like the first one, so its
        // events overwrite the cached values.
        MoLiaoRepository.getInstance().getEventBus().register(this);//注册EventBus
        // Level details are fetched once per bound view, not on every resume.
        getSelfLevelDetail();
    }

    @Override
    public void onResume() {
        // Views are bound and event buses registered on the first resume of each view. isInited
        // keeps init from running again for the same view, and a second register on the same bus
        // would throw.
        if (!isInited) {
            isInited = true;
            init();
        }
        super.onResume();

        // Runs on every resume, including the first one right after init, so server data replaces
        // the cached paint.
        refreshSelfInfo();
        //显示头像上传任务提醒框
        MoLiaoUploadAvatarTaskInfo task = MoLiaoRepository.getInstance().getUploadAvatarTask();
        // The tip dialog appears on every resume for as long as the repository still returns an
        // avatar-upload task.
        if (task != null) {
            HeaderEditTipBean headerEditTipBean = new HeaderEditTipBean();
            headerEditTipBean.setTitle(task.getTitle());
            headerEditTipBean.setRewardDesc(task.getRewardDesc());
            showHeaderEditTipDialog(headerEditTipBean);
        }

        //是否显示客服红点
        mVWRedDot.setVisibility(MoLiaoRepository.getInstance().isServiceOpened() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both buses get the same subscriber that init registered, so both must be unregistered
        // before the fragment drops its views.
        SelfRepository.getInstance().getEventBus().unregister(this);
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
        isInited = false;
    }

    @Override
    public void onThrottleClick(View view) {
        // One handler for all shared clicks, chosen by the clicked view's id. An id with no branch
        // does nothing.
        if (view.getId() == R.id.fl_user_info) {//个人用户信息
            TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            // Without a cached local user there is no id to open, so the click is ignored.
            if (user == null) {
                return;
            }
            RouterImpl.getInstance().toUserHomeActivity(getActivity(), user.getUserId());

        } else if (view.getId() == R.id.tv_fans_num) {
            // toFansFollow gets 2 from the fans counter and 1 from the follows counter.
            RouterImpl.getInstance().toFansFollow(getActivity(), 2);

        } else if (view.getId() == R.id.tv_focus_num) {
            RouterImpl.getInstance().toFansFollow(getActivity(), 1);
        } else if (view.getId() == R.id.ll_match_record) {
            TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            if (user == null) {
                return;
            }
            RouterImpl.getInstance().toMatchRecord(getActivity(), user.getGender());
        } else if (view.getId() == R.id.ll_my_income) {
            TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            // Users who are not real-person or not certified go to coin exchange; everyone else
            // goes to the wallet. When no local user is cached, the condition is false and the
            // wallet opens.
            if (user != null && (!user.getIsRealPerson() || !user.getIsCertified())) {
                RouterImpl.getInstance().toCoinExchangeActivity(getActivity());
                return;
            }
            RouterImpl.getInstance().toMyWallet(getActivity());
        } else if (view.getId() == R.id.ll_my_knapsack) {
            RouterImpl.getInstance().toMyBackpack(getActivity());
        } else if (view.getId() == R.id.ll_my_task) {
            RouterImpl.getInstance().toUserTaskActivity(requireActivity());
        } else if (view.getId() == R.id.ll_my_grade) {
            // The grade row and the charm icon both open the level screen with 1; the wealth icon
            // and wealth row pass 0.
            RouterImpl.getInstance().toMyLevel(getActivity(), 1);
        } else if (view.getId() == R.id.ll_authentication) { //->申请通话权限(获取手机信息)
            // Asks for the PHONE permission. On a grant it starts the third-party SDKs before it
            // opens authentication, so they are ready on that screen. A denial shows an error
            // toast, and stream errors are only printed.
            CentralHub.getService(IPermissionApplyManager.class).requestPermission(
                    new PermissionApplyInfo("PHONE", false, false)
            ).observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            //初始化三方
                            DataCenter.getInstance().initThirdAfterPrivacyAgreed();
                            RouterImpl.getInstance().toMyAuthenticationActivity(requireActivity());
                        } else {
                            ToastManager.getInstance().toastError("请赋予权限才可继续操作哦~");
                        }
                    }, Throwable::printStackTrace);

        } else if (view.getId() == R.id.ll_customer) { //前去帮助中心
            // The help URL comes from the locally cached server config through a chain of getters,
            // read at click time.
            String helpUrl = CommonRepository.getInstance().getServerConfigFromLocal().getData().getHelpUrl();
            RouterImpl.getInstance().toWeb(requireActivity(), helpUrl, getString(R.string.app_mine_customer));

        } else if (view.getId() == R.id.ll_setting) {
            RouterImpl.getInstance().toSetting(getActivity());
        } else if (view.getId() == R.id.cl_vip) {
            RouterImpl.getInstance().toMyVipActivity(requireActivity());
        } else if (view.getId() == R.id.ll_my_invite) {
            RouterImpl.getInstance().toUserShareActivity(requireActivity());
        } else if (view.getId() == R.id.ll_my_gift_exchange) {
            showExchangeCardGiftBagDialog();
        } else if (view.getId() == R.id.cl_online_customer) {
            // Opens customer service with a null second argument.
            CustomerServiceHelper.getInstance().toService(requireActivity(), null);
        } else if (view.getId() == R.id.ll_my_recharge) {
            RouterImpl.getInstance().toMineRecharge(requireActivity(), null);
        } else if (view.getId() == R.id.iv_wealth_level || view.getId() == R.id.ll_weather) {
            RouterImpl.getInstance().toMyLevel(getActivity(), 0);

        } else if (view.getId() == R.id.iv_charmc_level) {
            RouterImpl.getInstance().toMyLevel(getActivity(), 1);

        } else if (view.getId() == R.id.ll_share_app) {
            RouterImpl.getInstance().toUserShareActivity(requireActivity());
        } else if (view.getId() == R.id.ll_my_guard) {
            RouterImpl.getInstance().toGuardianActivity(requireActivity());
        } else if (view.getId() == R.id.tv_online_status) {
            gotoOnline();
        }
    }

    /**
     * updMyOnlineState is sent first. doFinally then re-queries the state with the loading overlay
     * whether the update succeeds, fails or is disposed, so the icon matches the server
     * afterwards.
     */
    private void gotoOnline() {
        UserRepository.getInstance().updMyOnlineState().doFinally(() -> {
            getMyOnlineInfo(null, true);
        }).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * A null user is ignored, so an event that carries no data leaves the page as it is.
     */
    private void updateSelfUserInfo(TUser user) {
        if (user == null) {
            return;
        }
        if (user.getGender() == 0 && user.getIsRealPerson()) {
            findViewById(R.id.ll_recharge).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_recharge).setVisibility(View.GONE);
        }
        //设置性别男女VIP会员分享的显示与隐藏
        if (user.getGender() == 0) {
            vipCL.setVisibility(View.GONE);
            mLlMyInvite.setVisibility(View.VISIBLE); // 设置女性可见
            mShareAppLL.setVisibility(View.GONE); //  隐藏性别相关分享
            ConstraintLayout.LayoutParams mLlMyTaskLp = (ConstraintLayout.LayoutParams) mLlMyTask.getLayoutParams();
            mLlMyTaskLp.startToEnd = R.id.ll_my_invite;
            mLlMyTask.setLayoutParams(mLlMyTaskLp);
        } else {
            vipCL.setVisibility(View.VISIBLE);
            mLlMyInvite.setVisibility(View.GONE); // 设置男性不可见
            mShareAppLL.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams mLlMyTaskLp = (ConstraintLayout.LayoutParams) mLlMyTask.getLayoutParams();
            mLlMyTaskLp.startToEnd = R.id.cl_vip;
            mLlMyTask.setLayoutParams(mLlMyTaskLp);
        }
        // The invite switch is fetched again on each user-info update and bound to the activity
        // lifecycle. The switch value is turned to text and parsed, so only a case-insensitive
        // "true" counts as on. A missing map or key changes nothing, and request errors are
        // dropped.
        TextView inviteEarnTV = findViewById(R.id.yqzq);
        UserRepository.getInstance().getInviteSwitch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity())))
                .subscribe(map -> {
                    if (map != null) {
                        Object aSwitch = map.get("switch");
                        if (aSwitch != null) {
                            try {
                                boolean isSwitch = Boolean.parseBoolean(aSwitch.toString());
                                // When the switch is off, the share and income rows are hidden,
                                // the invite label is renamed, and the invite click is replaced
                                // with a "not yet open" toast. When it is on, only income is shown
                                // again.
                                if (!isSwitch) {
                                    mShareAppLL.setVisibility(View.GONE);
                                    mLlMyIncome.setVisibility(View.GONE);
                                    inviteEarnTV.setText("福利中心");
                                    mLlMyInvite.setOnClickListener(new ThrottleClickListener() {
                                        @Override
                                        public void onThrottleClick(View v) {
                                            CentralHub.getService(IToast.class).toastInfo("尚未开放~");
                                        }
                                    });
                                } else {
                                    mLlMyIncome.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }, e -> {
                });
        ImageUtil.getInstance().loadAvatar(requireContext(), user.getPortrait(), mIvAvatar, null);
        mTvNickname.setText(user.getNickName());
        // Charm level shows as "S" plus the index from NumToNumImageUtil. The charm icon is
        // hidden, though its image is still loaded below.
        tvCharmLevel.setText("S" + NumToNumImageUtil.getInstance().getCharmLevelIndex(user.getCharmLvl()));
        mIvCharmLevel.setVisibility(View.GONE);
        ImageUtil.getInstance().loadImageLocal(requireContext(), NumToNumImageUtil.getInstance().getWealthLevelIcon(user.getLevel()), mIvWealthLevel, null);
        ImageUtil.getInstance().loadImageLocal(requireContext(), NumToNumImageUtil.getInstance().getCharmLevelIcon(user.getCharmLvl()), mIvCharmLevel, null);
    }

    /**
     * Only users whose gender is not 0 get a VIP tag, matching the VIP card being hidden for
     * gender 0.
     */
    private void updateSelfVipInfo(InfoBean data) {
        TUser selfUserInfoFromLocal = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (selfUserInfoFromLocal != null && selfUserInfoFromLocal.getGender() != 0) {
            // vip到期情况展示
            if (data == null || data.getVip() == 0 || (data.getExpireTime() <= CommonRepository.getInstance().getServerTime())) {
                ImageUtil.getInstance().loadImageLocal(requireActivity(), R.mipmap.app_mine_vip_tag_bg_01, vipTagIV, null);//未开通
                vipTagTV.setTextColor(0xfff8e9b3);
                vipTagTV.setText(R.string.app_mine_vip_tag_no_vip);

            } else if (data.getExpireTime() - CommonRepository.getInstance().getServerTime() <= 7 * 24 * 3600 * 1000) {
                ImageUtil.getInstance().loadImageLocal(requireActivity(), R.mipmap.app_mine_vip_tag_bg_00, vipTagIV, null);//即将过期
                vipTagTV.setTextColor(0xffbe7b36);
                vipTagTV.setText(R.string.app_mine_vip_tag_will_expire);
            } else {
                ImageUtil.getInstance().loadImageLocal(requireActivity(), R.mipmap.app_mine_vip_tag_bg_01, vipTagIV, null);//已开通
                vipTagTV.setTextColor(0xfff8e9b3);
                vipTagTV.setText(R.string.app_mine_vip_tag_discount);
            }
        }

    }

    /**
     * Time of the last finished online-state query; 0 means none has finished yet for this
     * fragment instance.
     */
    private long lastSync = 0;

    /**
     * Starts four independent requests, and none waits for another. Of the server user, only its
     * id is used here, to decide whether the online state is due for another query.
     */
    private void refreshSelfInfo() {
        SelfRepository.getInstance().getSelfUserInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(user -> {
                    // Re-queries when there has been no sync yet or more than 30,000 ms have
                    // passed. A sync 20 s ago is skipped, and one 31 s ago triggers a background
                    // query without the overlay.
                    if (lastSync == 0 || (System.currentTimeMillis() - lastSync > 30000L)) {
                        getMyOnlineInfo(user.getUserId(), false);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);

        // The VIP result is thrown away here; only failures surface, as toasts.
        SelfRepository.getInstance().getSelfVipInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);

        SelfRepository.getInstance().getSelfFocusInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                    // Each count is written twice, as a formatted label on the clickable counters
                    // and as a bare number on the second pair of views.
                    mTvFansNum.setText(I18nUtil.formatString(getString(R.string.app_fans_follow_fans_value), bean.getFansNum()));
                    mTvFocusNum.setText(I18nUtil.formatString(getString(R.string.app_fans_follow_follow_value), bean.getFocusNum()));
                    mTvFansNum1.setText("" + bean.getFansNum());
                    mTvFocusNum1.setText("" + bean.getFocusNum());

                }, CentralHub.getService(IToast.class)::toastThrowable);

        MoLiaoRepository.getInstance().isUserInfoTaskComplete()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(b -> {
                    // The red-packet badge stays visible while the user-info task is incomplete.
                    mTaskRedPacketTV.setVisibility(b ? View.GONE : View.VISIBLE);
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * With a null id the cached local user's id is used. If no user is cached, it returns before
     * showing loading or touching the ID label.
     */
    private void getMyOnlineInfo(Long userId, boolean showLoading) {
        if (userId == null) {
            TUser selfUserInfoFromLocal = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            if (selfUserInfoFromLocal == null) {
                return;
            }

            userId = selfUserInfoFromLocal.getUserId();
        }
        if (showLoading) {
            LoadingManager.getInstance().showLoading();
        }
        tvId.setText("ID:" + userId);
        // The lambda below needs an effectively final copy, because userId may have been
        // reassigned above.
        Long finalUserId = userId;
        // Asks for the state of one id and then scans the reply for that id. Other entries are
        // skipped, and if the id is missing the icon stays as it was.
        Api.getState(Collections.singletonList(userId)).observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // The timestamp is set after success, error or disposal alike, so a failed
                    // query still holds off the next background check for 30 s.
                    lastSync = System.currentTimeMillis();
                    if (showLoading) {
                        LoadingManager.getInstance().hideLoading();
                    }
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(stateBean -> {
                    for (StateBean.OnlineBean bean : stateBean.getOnlines()) {
                        if (finalUserId.equals(bean.getUserId())) {
                            if (bean.getOnline()) {
                                TV_ONLINE_STATUS.setImageResource(R.mipmap.app_ic_online);
                            } else {
                                TV_ONLINE_STATUS.setImageResource(R.mipmap.app_ic_offline);
                                // An offline reply to a background query makes the fragment push
                                // itself online through gotoOnline. That call then queries the
                                // state again with the loading overlay, which does not push again.
                                if (!showLoading) {
                                    gotoOnline();
                                }
                            }
                        }
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Confirming the tip opens the profile editor.
     */
    private void showHeaderEditTipDialog(HeaderEditTipBean tipBean) {
        HeaderEditTipDialog dialog = new HeaderEditTipDialog(requireActivity(), tipBean);
        dialog.setListener(() -> RouterImpl.getInstance().toUserEditInformation(requireActivity()));
        dialog.show();
    }

    private void showExchangeCardGiftBagDialog() {
        ExchangeCardGiftBagDialog dialog = new ExchangeCardGiftBagDialog(requireActivity());
        dialog.setListener(new ExchangeCardGiftBagDialog.ExchangeCardGiftBagDialogListener() {
            @Override
            public void exchangeCardGiftBagDialogSuccess(int type, String giftName) {
                TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                // A type-0 exchange by a gender-0 user gets a toast instead of the success dialog.
                // All other cases show the success dialog with the gift name.
                if (type == 0 && user != null && user.getGender() == 0) {
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_mine_task_female_new_user);
                } else {
                    showExchangeCardGiftBagSuccessDialog(type, giftName);
                }
            }

            @Override
            public void exchangeCardGiftBagDialogClose() {

            }
        });
        dialog.show();
    }

    private void showExchangeCardGiftBagSuccessDialog(int type, String giftName) {
        ExchangeCardGiftBagSuccessDialog dialog = new ExchangeCardGiftBagSuccessDialog(
                requireActivity(),
                getString(type == 0 ? R.string.app_exchange_novice : R.string.app_exchange_welfare),
                giftName
        );
        dialog.show();
    }

    private void updateNewVisitorNum(int num) {
        // A count of zero or below hides the dot.
        visitorPotVW.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, so the handlers can touch views
     * directly. The same subscriber sits on both buses, so an event from either one reaches it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent e) {
        updateSelfUserInfo(e.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewVisitorNumChanged(NewVisitorNumChangedEvent e) {
        updateNewVisitorNum(e.getNum());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipChanged(VipChangedEvent e) {
        updateSelfVipInfo(e.getValue());
    }

    /**
     * Runs once per bound view from init and fills the wealth amount through SpanUtils at font
     * size 14.
     */
    private void getSelfLevelDetail() {
        SelfRepository.getInstance().getSelfLevelDetail().observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                    // Experience above 100,000 is shown in units of ten thousand with two decimals
                    // and a "w" suffix. For example, 123,456 becomes 12.3456, shown as "12.35w".
                    // Exactly 100,000 is not above the limit and shows as "100000".
                    SpanUtils.with(mUserWealthNum).append(bean.getExp() > 100000 ? I18nUtil.formatString("%.2fw", bean.getExp() * 1. / 10000) : String.valueOf(bean.getExp())).setFontSize(14, true).create();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
