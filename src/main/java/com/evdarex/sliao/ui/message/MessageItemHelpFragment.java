/*
 * Shows the message tab: a notification-permission bar, a strip of profile tasks with rewards, and
 * a conversation list whose header holds a banner and entries for the square chat, system notices,
 * visitors, family and greetings. Views are bound and listeners wired once per created view on the
 * first onResume. Current values are then pulled from the repositories, and later changes arrive
 * through the WorldLastMessageManager listener and two EventBus registrations, which onDestroyView
 * removes. Rx requests are bound to the fragment or activity lifecycle with AutoDispose. The
 * notice and visitor fetches keep their Disposable in a field so that a new request cancels the
 * one still running.
 */
package com.evdarex.sliao.ui.message;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.BannerChangedEvent;
import com.evdarex.datacenter.event.MoLiaoMessageTasksChangedEvent;
import com.evdarex.datacenter.event.NewVisitorNumChangedEvent;
import com.evdarex.datacenter.event.SystemNotifyUnreadNumChangedEvent;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListBean.TaskBean.TaskInfoBean;
import com.evdarex.datacenter.manager.task.MoLiaoMessageTaskInfo;
import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.LocalNotificationManager;
import com.evdarex.sliao.manager.world.WorldChatManager;
import com.evdarex.sliao.manager.world.message.last.WorldLastMessageManager;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardDialog;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardSuccessfulDialog;
import com.evdarex.sliao.ui.message.widget.MessageTipDialog;
import com.evdarex.sliao.ui.message.widget.MyBannerAdapter;
import com.evdarex.sliao.ui.widget.MsgRmOptPopup;
import com.evdarex.uikit.fragment.BaseFragment;
import com.evdarex.uikit.util.SettingUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.util.ViewUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * As a WorldLastMessageManagerListener it receives the square chat's latest-message text through
 * onLastInfoChanged; init registers it and onDestroyView clears the manager's listener.
 */
public class MessageItemHelpFragment extends BaseFragment implements WorldLastMessageManager.WorldLastMessageManagerListener {
    /**
     * Tag under which MessageTipDialog is added to the child fragment manager;
     * showMessageTipDialogFragmentDialog looks it up so repeated resumes do not stack dialogs.
     */
    private static final String FRAGMENT_TAG_MESSAGE_TIP = "message_tip";

    private boolean isInited = false;

    private TextView squareTipTV;
    private TextView noticeContentTV;
    private View noticePotVW;
    private TextView chumUnreadTv;
    private View visitorPotVW;
    /**
     * Holds the running last-notice query; doFinally resets it to null when the query ends, so a
     * non-null value means a request is still in flight.
     */
    private Disposable mLastSystemNoticeDisposable;
    /**
     * Same pattern as mLastSystemNoticeDisposable, for the new-visitor fetch started by
     * updateVisitor.
     */
    private Disposable mVisitorDisposable;
    private LinearLayout femaleUserTaskLL;
    private LinearLayout itemTaskLL;
    private ImageView userTaskCloseIV;
    private ConstraintLayout notificationCL;
    private ConstraintLayout familyCL;
    private ConstraintLayout squareCL;
    private ConstraintLayout noticeCL;
    private ConstraintLayout visitorCL;
    private ConstraintLayout greetCL;
    private ConstraintLayout manGreetCL;
    private Banner bannerView;

    private TextView notificationOpenTV;

    /**
     * Told onShow when the new-visitor count is positive and onHide otherwise; may be null, and
     * updateNewVisitorNum checks for that before calling it.
     */
    private NewVisitorNumChangedAble newVisitorNumChangedAble;
    /**
     * The callback is stored only in a field, not in fragment arguments, so any code path that
     * creates the fragment without this factory leaves it null.
     */
    public static MessageItemHelpFragment newInstance(NewVisitorNumChangedAble able) {
        MessageItemHelpFragment fragment = new MessageItemHelpFragment();
        fragment.setNewVisitorNumChangedAble(able);
        return fragment;
    }
    // 未读的会话在前，其次按时间倒序，最后按会话ID
    private static Comparator<MoLiaoConversation> comparator = new Comparator<MoLiaoConversation>() {
        @Override
        public int compare(MoLiaoConversation o1, MoLiaoConversation o2) {
            // Any count of one or more counts the same, so 1 and 5 unread messages tie here and
            // are ordered by time.
            boolean hadUnRead1 = o1.getUnreadNum() >= 1;
            boolean hadUnRead2 = o2.getUnreadNum() >= 1;
            if (hadUnRead1 == hadUnRead2) {
                // Objects.equals also matches two null times, so that pair goes to the ID
                // tie-break instead of the null checks below.
                if (Objects.equals(o2.getTime(), o1.getTime())) {
                    return o1.getConversationId().compareTo(o2.getConversationId());
                } else {
                    if (o1.getTime() == null) {
                        return 1;
                    }
                    if (o2.getTime() == null) {
                        return -1;
                    }
                    // Times are known unequal and non-null here, so returning 1 when o1 is older
                    // puts newer conversations first.
                    return o1.getTime() < o2.getTime() ? 1 : -1;
                }
            } else if (!hadUnRead1) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    @Override
    protected View getStatusBar() {
        return findViewById(R.id.vw_status);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_item_message;
    }

    /**
     * Binds the fragment views and the list header, wires every click, builds the conversation
     * list, applies a snapshot of repository state, and registers for updates last, so no callback
     * can reach a view that is not yet bound.
     */
    private void init() {
        // The RecyclerView is looked up inside the refresh layout, so both ids must live in
        // app_fragment_item_message.
        final SmartRefreshLayout smartRefreshLayout = findViewById(R.id.srl_refresh);
        final RecyclerView recyclerView = smartRefreshLayout.findViewById(R.id.rv_conversation);
        setStatusBarDark(true);
        notificationCL = findViewById(R.id.cl_notification);
        notificationOpenTV = notificationCL.findViewById(R.id.tv_notification_open);
        femaleUserTaskLL = findViewById(R.id.ll_female_user_task);
        itemTaskLL = findViewById(R.id.ll_item_task);
        userTaskCloseIV = findViewById(R.id.iv_user_task_close);
        // 通知权限
        notificationOpenTV.setOnClickListener((ThrottleClickListener) view -> SettingUtil.launchAppNotificationSettings());
        // Inflated without a parent and added to the list adapter as its header further down; it
        // starts as GONE.
        final View headerView = View.inflate(getContext(), R.layout.app_item_header_message_converstaion, null);
        headerView.setVisibility(View.GONE);
        familyCL = headerView.findViewById(R.id.cl_family);
        squareCL = headerView.findViewById(R.id.cl_square);
        bannerView = headerView.findViewById(R.id.video_view_banner);
        // The banner request is asynchronous and delivers on the main thread, so bannerView only
        // needs to be bound by this point.
        initBannerData();
        squareTipTV = squareCL.findViewById(R.id.tv_square_tip);
        noticeCL = headerView.findViewById(R.id.cl_notice);
        noticeContentTV = headerView.findViewById(R.id.tv_notice_content);
        noticePotVW = noticeCL.findViewById(R.id.vw_notice_pot);
        chumUnreadTv = noticeCL.findViewById(R.id.chum_unread);
        visitorCL = headerView.findViewById(R.id.cl_visitor);
        visitorPotVW = visitorCL.findViewById(R.id.vw_visitor_pot);
        greetCL = headerView.findViewById(R.id.cl_greet);
        manGreetCL = headerView.findViewById(R.id.cl_greet_msg);
        // 会话列表
        final TUser userInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // The first lambda runs on each list refresh and re-fetches the notice text and visitors;
        // the second receives each loaded conversation list, sorts it in place with comparator and
        // returns it for display.
        final MessageListHelper messageListHelper = new MessageListHelper(getActivity(), this, smartRefreshLayout, recyclerView, 3, helper -> {
            updateNotice();
            updateVisitor();
        }, (helper, conversationList) -> {
                    // An empty list is returned unchanged without sorting.
                    if (conversationList.isEmpty()) {
                        return conversationList;
                    }
                    // If sorting throws, the stack trace is printed and the list is still
                    // returned, in whatever order the sort left it.
                    try {
                        Collections.sort(conversationList, comparator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return conversationList;
                }
        );
        // Attaching the header to the adapter makes the banner and entries scroll together with
        // the conversations.
        messageListHelper.getAdapter().addHeaderView(headerView);
        // 搭讪
        if (userInfo != null && userInfo.getGender() == 0) {
            greetCL.setVisibility(View.VISIBLE);
            manGreetCL.setVisibility(View.GONE);
        } else {
            greetCL.setVisibility(View.GONE);
            manGreetCL.setVisibility(View.GONE);
            manGreetCL.setOnClickListener((ThrottleClickListener) view -> RouterImpl.getInstance().toMessageHelpActivity(requireActivity()));
        }
        // 系统消息
        noticeCL.setOnClickListener((ThrottleClickListener) view -> RouterImpl.getInstance().toMessageNotice(getActivity()));
        // 家族
        familyCL.setOnClickListener((ThrottleClickListener) view -> RouterImpl.getInstance().toHomeFamily(requireActivity()));
        // 魔聊广场
        squareCL.setOnClickListener((ThrottleClickListener) view -> WorldChatManager.getInstance().joinWorldChat()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MessageItemHelpFragment.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(grpId -> RouterImpl.getInstance().toSquareChatActivity(requireActivity(), grpId), CentralHub.getService(IToast.class)::toastThrowable)
        );
        // Opens the visitor list, then resets the new-visitor count; the reset's result is ignored
        // and only errors are toasted, while the visitor pot changes only through
        // updateNewVisitorNum.
        visitorCL.setOnClickListener((ThrottleClickListener) v -> {
            RouterImpl.getInstance().toMyVisitorListActivity(requireActivity());
            MoLiaoRepository.getInstance().resetSelfNewVisitors()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MessageItemHelpFragment.this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
        });
        // 搭讪
        greetCL.setOnClickListener((ThrottleClickListener) v -> RouterImpl.getInstance().toGreetConversations(requireActivity()));
        // 任务关闭
        userTaskCloseIV.setOnClickListener((ThrottleClickListener) v -> {
            // The strip is hidden straight away without waiting for the repository; the bottom
            // margin that updateUserTask set on notificationCL is left as it is.
            MoLiaoRepository.getInstance().closeMessageTask();
            femaleUserTaskLL.setVisibility(View.GONE);
        });
        //更新消息
        updateSquareTip(WorldLastMessageManager.getInstance().getLastInfo());
        updateNotice();
        updateSystemNoticeUnreadNum(NotifyRepository.getInstance().getSystemNoticeUnreadNum());
        updateNewVisitorNum(MoLiaoRepository.getInstance().getNewVisitorNum());
        updateUserTask(MoLiaoRepository.getInstance().getMessageTasks());
        // Registered only after the snapshot, so later change callbacks update views that are
        // already bound.
        WorldLastMessageManager.getInstance().setListener(this);
        // Registered on both buses; every @Subscribe method below receives matching events from
        // either of them.
        NotifyRepository.getInstance().getEventBus().register(this);
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Requests banners and, when at least one comes back, gives the banner a new adapter,
     * lifecycle observer, 4dp by 4dp circle indicator and rounded corners; an empty or null array
     * hides it. Runs from init and again on each BannerChangedEvent, and an error is only toasted,
     * leaving the banner as it was.
     */
    private void initBannerData() {
        CommonRepository.getInstance().getBanners(3)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MessageItemHelpFragment.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bannersBean -> {
                    BannersBean.BannerBean[] banners = bannersBean.getBanners();
                    if (banners != null && banners.length > 0){
                        bannerView.setVisibility(View.VISIBLE);
                        // Arrays.asList returns a fixed-size list backed by the response array,
                        // which the adapter then uses.
                        List<BannersBean.BannerBean> list2 = Arrays.asList(banners);
                        bannerView.setAdapter(new MyBannerAdapter(list2))
                                .addBannerLifecycleObserver(MessageItemHelpFragment.this)
                                .setIntercept(false)
                                .setIndicatorWidth(SizeUtils.dp2px(4), SizeUtils.dp2px(4))
                                .setBannerRound(30f)
                                .setIndicator(new CircleIndicator(getContext()));

                        // The listener is built with the hosting activity so a banner click can
                        // start screens from it.
                        bannerView.setOnBannerListener(new MyBannerAdapter.MyOnBannerListener(requireActivity()) );
                    } else {
                        bannerView.setVisibility(View.GONE);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);

    }

    /**
     * Shows the clear-messages popup anchored at the given view; a null view shows nothing. Each
     * action closes the popup at once, without waiting for the requests it started.
     */
    public void clearAllMessage(View view){
        if (view == null){
            return;
        }
        MsgRmOptPopup reportSharePopup = new MsgRmOptPopup(view.getContext());
        reportSharePopup.setListener(new MsgRmOptPopup.MsgOptListener() {
            @Override
            public void deleteAll() {
                //将所有消息标记为已读
                WorldLastMessageManager.getInstance().markAllReaded()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity())))
                        .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
                //删除单聊的消息
                List<MoLiaoConversation> customConversations = MoLiaoRepository.getInstance().getCustomConversations();
                if (!CollectionUtils.isEmpty(customConversations)) {
                    for (MoLiaoConversation m : customConversations) {
                        if (null != m && null != m.getC2c() && null != m.getC2c().getUser()) {
                            MoLiaoRepository.getInstance().deleteC2CConversation(m.getC2c().getUser().getUserId())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)))
                                    .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
                        }
                    }
                }
                reportSharePopup.dismiss();
            }

            @Override
            public void deleteNoRead() {
                //将所有未读的单聊 标记为已读
                MoLiaoRepository.getInstance().markAllCustomConversationReaded();
                reportSharePopup.dismiss();
            }

            @Override
            public void onCancel() {
                reportSharePopup.dismiss();
            }
        });

        // Window coordinates of the anchor; the popup is placed 20 raw pixels, not dp, below its
        // top edge.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        reportSharePopup.showPopupWindow(location[0], location[1] + 20);
    }

    @Override
    public void onResume() {
        // Views are bound and listeners registered only on the first resume, and before
        // super.onResume, so notificationCL below is never null. isInited is reset in
        // onDestroyView, so init runs once per created view.
        if (!isInited) {
            isInited = true;
            init();
        }
        super.onResume();
        // Re-checked on every resume, so after returning from the system settings opened by
        // notificationOpenTV the bar hides once notifications are enabled.
        notificationCL.setVisibility(LocalNotificationManager.getInstance().isNotificationEnabled() ? View.GONE : View.VISIBLE);
        // 是否显示消息页弹窗
        if (MoLiaoRepository.getInstance().isIsShowMessageReward()) {
            showMessageTipDialogFragmentDialog();
        }
        // Visitors are fetched again on each resume, and also on each list refresh.
        updateVisitor();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the manager's listener and leaves both buses before the views are dropped, so no
        // callback touches a released view.
        WorldLastMessageManager.getInstance().setListener(null);
        NotifyRepository.getInstance().getEventBus().unregister(this);
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
        isInited = false;
    }

    /**
     * Rebuilds the task strip from scratch: an empty list hides it with a 0dp bottom margin on
     * notificationCL, otherwise each task gets a new item and the margin becomes 7dp. The list
     * must not be null. Runs from init and on each tasks-changed event.
     */
    private void updateUserTask(List<MoLiaoMessageTaskInfo> list) {
        if (list.isEmpty()) {
            femaleUserTaskLL.setVisibility(View.GONE);
            ViewUtils.setViewMarginBottomInDP(notificationCL, 0);
        } else {
            // Clearing first means a repeated event replaces the items instead of adding to them.
            itemTaskLL.removeAllViews();
            for (MoLiaoMessageTaskInfo info : list) {
                itemTaskLL.addView(createUserTaskItem(info));
            }
            femaleUserTaskLL.setVisibility(View.VISIBLE);
            ViewUtils.setViewMarginBottomInDP(notificationCL, 7);
        }
    }

    private View createUserTaskItem(MoLiaoMessageTaskInfo info) {
        View view = View.inflate(requireContext(), R.layout.app_item_message_female_user_task, null);
        // Each task item gets a fixed width of 54dp and wraps its height.
        view.setLayoutParams(new ViewGroup.LayoutParams(SizeUtils.dp2px(54), ViewGroup.LayoutParams.WRAP_CONTENT));
        updateTaskItemUI(view, info);
        return view;
    }

    /**
     * Applies state-specific images and text, then a type-specific caption image and click
     * handler. It runs when an item is created and again after its reward is claimed, so each run
     * replaces the click listener. A state or type not listed leaves those parts as last set.
     */
    private void updateTaskItemUI(View view, MoLiaoMessageTaskInfo info) {
        ImageView taskBgIV = view.findViewById(R.id.iv_task_bg);
        TextView rewardTV = view.findViewById(R.id.tv_reward_num);
        GifImageView redPacketIV = view.findViewById(R.id.iv_red_packet);
        ImageView isFinishIV = view.findViewById(R.id.iv_is_finish);
        ImageView txtIV = view.findViewById(R.id.iv_txt);
        // 任务状态
        switch (info.getState()) {
            case MoLiaoTaskInfoBean.STATE_DOING:
                // 任务进行中
                taskBgIV.setImageResource(R.mipmap.app_message_item_female_user_task_bg2);
                redPacketIV.setImageResource(R.mipmap.app_message_item_female_user_task_red_packet_icon);
                isFinishIV.setVisibility(View.GONE);
                rewardTV.setBackgroundResource(R.mipmap.app_message_item_female_user_task_price_bg);
                rewardTV.setTextColor(Color.parseColor("#FF4124"));
                // Reward text by type: RMB passes the reward unchanged, while diamonds and coins
                // are cast to long, which drops any fraction (12.9 becomes 12); an unknown type
                // leaves the text as it was.
                switch (info.getRewardType()) {
                    case MoLiaoTaskInfoBean.REWARD_TYPE_RMB:
                        rewardTV.setText(I18nUtil.formatString(getString(R.string.app_message_item_task_rmb), info.getReward()));
                        break;
                    case MoLiaoTaskInfoBean.REWARD_TYPE_DIAMOND:
                        rewardTV.setText(I18nUtil.formatString(getString(R.string.app_message_item_task_diamond), (long) info.getReward()));
                        break;
                    case MoLiaoTaskInfoBean.REWARD_TYPE_COIN:
                        rewardTV.setText(I18nUtil.formatString(getString(R.string.app_message_item_task_liao), (long) info.getReward()));
                        break;
                }
                break;
            case MoLiaoTaskInfoBean.STATE_RECEIVABLE:
                // 可领取
                taskBgIV.setImageResource(R.mipmap.app_message_item_female_user_task_bg);
                redPacketIV.setImageResource(R.drawable.app_message_item_female_user_task_red_packet_icon);
                isFinishIV.setVisibility(View.GONE);
                rewardTV.setText(getString(R.string.app_room_user_task__ok));
                rewardTV.setTextColor(Color.WHITE);
                // This padding is not reset in the other states, so an item that moves from
                // receivable to received keeps it.
                rewardTV.setPadding(SizeUtils.dp2px(4), SizeUtils.dp2px(1.5f), 0, 0);
                rewardTV.setBackgroundResource(R.mipmap.app_message_item_female_user_task_price_bg2);
                // The animation is started only when the image set is a GifDrawable.
                if (redPacketIV.getDrawable() instanceof GifDrawable) {
                    ((GifDrawable) redPacketIV.getDrawable()).start();
                }
                break;
            case MoLiaoTaskInfoBean.STATE_RECEIVED:
                // 已领取
                taskBgIV.setImageResource(R.mipmap.app_message_item_female_user_task_bg);
                redPacketIV.setImageResource(R.mipmap.app_message_item_female_user_task_red_packet_icon2);
                isFinishIV.setVisibility(View.VISIBLE);
                rewardTV.setTextColor(Color.WHITE);
                rewardTV.setBackgroundResource(R.mipmap.app_message_item_female_user_task_price_bg);
                rewardTV.setTextColor(Color.parseColor("#8A6C07"));
                rewardTV.setText(getString(R.string.app_room_dialog_anchor_to_get_ok));
                break;
        }
        // 任务类型
        switch (info.getType()) {
            // Type 0 reacts only when receivable; there is no route for an unfinished task of this
            // type.
            case 0:
                // 注册/登陆
                txtIV.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_register_txt2 : R.mipmap.app_message_item_female_user_task_register_txt1);
                // The listener reads the state when clicked, so after the claim callback sets it
                // to received, the same listener does nothing.
                view.setOnClickListener((ThrottleClickListener) v -> {
                    if (info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVABLE) {
                        // 可领取
                        showUserTaskObtainRewardDialog(info, view);
                    }
                });
                break;
            // Each remaining type follows the same rule: doing opens the screen where the task is
            // done, receivable opens the claim dialog, and received does nothing.
            case TaskInfoBean.TYPE_USER_VOICE:
                // 录制音频
                txtIV.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_record_voice1 : R.mipmap.app_message_item_female_user_task_record_voice2);
                view.setOnClickListener((ThrottleClickListener) v -> {
                    switch (info.getState()) {
                        case MoLiaoTaskInfoBean.STATE_DOING:
                            // 未完成
                            RouterImpl.getInstance().toVoiceIdentify(requireActivity());
                            break;
                        case MoLiaoTaskInfoBean.STATE_RECEIVABLE:
                            // 可领取
                            showUserTaskObtainRewardDialog(info, view);
                            break;
                    }
                });
                break;
            case TaskInfoBean.TYPE_USER_PHOTO:
                // 相册编辑
                txtIV.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_photo1 : R.mipmap.app_message_item_female_user_task_photo2);
                view.setOnClickListener((ThrottleClickListener) v -> {
                    switch (info.getState()) {
                        case MoLiaoTaskInfoBean.STATE_DOING:
                            // 未完成
                            TUser userInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                            if (userInfo != null) {
                                RouterImpl.getInstance().toUserAlbumEditActivity(requireActivity(), userInfo.getUserId());
                            }
                            break;
                        case MoLiaoTaskInfoBean.STATE_RECEIVABLE:
                            // 可领取
                            showUserTaskObtainRewardDialog(info, view);
                            break;
                    }
                });
                break;
            case TaskInfoBean.TYPE_USER_INFO_BASE:
                // 完善基础资料
                txtIV.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_base_info1 : R.mipmap.app_message_item_female_user_task_base_info2);
                view.setOnClickListener((ThrottleClickListener) v -> {
                    switch (info.getState()) {
                        case MoLiaoTaskInfoBean.STATE_DOING:
                            // 未完成
                            RouterImpl.getInstance().toUserEditInformation(requireActivity());
                            break;
                        case MoLiaoTaskInfoBean.STATE_RECEIVABLE:
                            // 可领取
                            showUserTaskObtainRewardDialog(info, view);
                            break;
                    }
                });
                break;
            case TaskInfoBean.TYPE_REAL_PERSON_VERIFY:
                // 绑定真人认证
                txtIV.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_real_person1 : R.mipmap.app_message_item_female_user_task_real_person2);
                view.setOnClickListener((ThrottleClickListener) v -> {
                    switch (info.getState()) {
                        case MoLiaoTaskInfoBean.STATE_DOING:
                            // 未完成
                            RouterImpl.getInstance().toMyRealAuthenticationActivity(requireActivity());
                            break;
                        case MoLiaoTaskInfoBean.STATE_RECEIVABLE:
                            // 可领取
                            showUserTaskObtainRewardDialog(info, view);
                            break;
                    }
                });
                break;
            case TaskInfoBean.TYPE_AVATAR:
                //上传头像
                txtIV.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_upload_avatar1 : R.mipmap.app_message_item_female_user_task_upload_avatar2);
                view.setOnClickListener((ThrottleClickListener) v -> {
                    switch (info.getState()) {
                        case MoLiaoTaskInfoBean.STATE_DOING:
                            // 未完成
                            RouterImpl.getInstance().toUserEditInformation(requireActivity());
                            break;
                        case MoLiaoTaskInfoBean.STATE_RECEIVABLE:
                            // 可领取
                            showUserTaskObtainRewardDialog(info, view);
                            break;
                    }
                });
                break;
        }
    }

    /**
     * A null tip hides the label; any non-null text, even empty, shows it.
     */
    private void updateSquareTip(CharSequence tip) {
        if (tip == null) {
            squareTipTV.setVisibility(View.GONE);
        } else {
            squareTipTV.setVisibility(View.VISIBLE);
            squareTipTV.setText(tip);
        }
    }

    /**
     * Disposes any running query first, so quick repeated events leave only the newest request.
     * Without an explicit event, AutoDispose ends it at the event that matches the fragment's
     * state when subscribing, unlike the ON_DESTROY bindings elsewhere.
     */
    private void updateNotice() {
        if (mLastSystemNoticeDisposable != null) {
            mLastSystemNoticeDisposable.dispose();
        }
        mLastSystemNoticeDisposable = NotifyRepository.getInstance().getLastSystemNotice()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mLastSystemNoticeDisposable = null)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MessageItemHelpFragment.this)))
                .subscribe(lastNum -> {
                    if (lastNum.isPresent()) {
                        // Jsoup parses the notice content as HTML and keeps only its text, so
                        // "<b>Hi</b> there" becomes "Hi there".
                        noticeContentTV.setText(Jsoup.parse(lastNum.get().getContent()).text());
                    } else {
                        // Shown when there is no system notice yet.
                        noticeContentTV.setText(R.string.app_message_notice_content2);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Emitted values are discarded; only errors are handled, as toasts.
     */
    private void updateVisitor() {
        if (mVisitorDisposable != null) {
            mVisitorDisposable.dispose();
        }
        mVisitorDisposable = MoLiaoRepository.getInstance().getSelfNewVisitors()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mVisitorDisposable = null)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MessageItemHelpFragment.this)))
                .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void updateSystemNoticeUnreadNum(int unreadNum) {
        // Any positive count shows the pot; zero or a negative count hides it.
        noticePotVW.setVisibility(unreadNum > 0 ? View.VISIBLE : View.GONE);
    }

    private void updateNewVisitorNum(int unreadNum) {
        visitorPotVW.setVisibility(unreadNum > 0 ? View.VISIBLE : View.GONE);
        // The callback is called on every update, even when the count has not changed.
        if (newVisitorNumChangedAble != null) {
            if (unreadNum > 0) {
                newVisitorNumChangedAble.onShow();
            } else {
                newVisitorNumChangedAble.onHide();
            }
        }
    }

    /**
     * 显示消息页弹窗
     */
    private void showMessageTipDialogFragmentDialog() {
        // showNow commits at once, so a call right after this one already finds the tag and does
        // nothing.
        if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_MESSAGE_TIP) == null) {
            MessageTipDialog.newInstance().showNow(getChildFragmentManager(), FRAGMENT_TAG_MESSAGE_TIP);
        }
    }

    /**
     * 显示任务领取弹窗
     */
    private void showUserTaskObtainRewardDialog(MoLiaoMessageTaskInfo info, View taskItem) {
        // The dialog is told whether the task is type 0. Its success callback marks this info
        // received, redraws the same item, dismisses the dialog, then shows the success dialog
        // with the reward values it passed back.
        UserTaskObtainRewardDialog dialog = new UserTaskObtainRewardDialog(requireActivity(), info.getType() == 0, info.getName(), info.getReceiveRewardDesc(), info.getId());
        dialog.setListener((tag, rewardNum, rewardWord) -> {
            info.setState(MoLiaoTaskInfoBean.STATE_RECEIVED);
            updateTaskItemUI(taskItem, info);
            tag.dismiss();
            showUserTaskObtainRewardSuccessfulDialog(requireActivity(), rewardNum, rewardWord);
        });
        dialog.show();
    }

    /**
     * 显示任务领取成功弹窗
     */
    private void showUserTaskObtainRewardSuccessfulDialog(Activity activity, int rewardNum, double rewardWord) {
        // Takes the reward number and value from the claim dialog's callback unchanged.
        new UserTaskObtainRewardSuccessfulDialog(activity, rewardNum, rewardWord).show();
    }

    @Override
    public void onLastInfoChanged(CharSequence text) {
        updateSquareTip(text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotifyUnreadNumChanged(SystemNotifyUnreadNumChangedEvent event) {
        updateNotice();
        updateSystemNoticeUnreadNum(event.getNum());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMessageTasksChangedEvent(MoLiaoMessageTasksChangedEvent event) {
        // The event's task list replaces the whole strip.
        updateUserTask(event.getData());
    }

    public void setNewVisitorNumChangedAble(NewVisitorNumChangedAble newVisitorNumChangedAble) {
        this.newVisitorNumChangedAble = newVisitorNumChangedAble;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewVisitorNumChanged(NewVisitorNumChangedEvent event) {
        // Updates the visitor pot and forwards the count to the callback.
        updateNewVisitorNum(event.getNum());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerChangedEvent(BannerChangedEvent event) {
        // Reloads the banners, replacing the adapter and indicator when the response has any.
        initBannerData();
    }
}
