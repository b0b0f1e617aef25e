/*
 * Shows the message tab: a conversation list with a header of entry cards (system notice,
 * visitors, square chat, family, greetings, banner), a strip of reward tasks and a prompt to turn
 * on notifications. Views are looked up and listeners registered lazily on the first onResume
 * after the view is created. onDestroyView unregisters them and clears isInited so the next view
 * is bound again. Repository event-bus events and the square-message listener feed the small
 * update methods that redraw single header parts. The ms flag is set once the message config
 * arrives and gates the greeting unread display.
 */
package com.evdarex.sliao.ui.message;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.BannerChangedEvent;
import com.evdarex.datacenter.event.ConversationTotalUnreadNumChangedEvent;
import com.evdarex.datacenter.event.CustomConversationsChangedEvent;
import com.evdarex.datacenter.event.MoLiaoMessageTasksChangedEvent;
import com.evdarex.datacenter.event.NewVisitorNumChangedEvent;
import com.evdarex.datacenter.event.IntimacyChangedEvent;
import com.evdarex.datacenter.event.SystemNotifyUnreadNumChangedEvent;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListBean.TaskBean.TaskInfoBean;
import com.evdarex.datacenter.manager.task.MoLiaoMessageTaskInfo;
import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.beans.CustomUnreadInfo;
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
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Registered as the listener of WorldLastMessageManager from init until onDestroyView, so
 * onLastInfoChanged can update the square tip text.
 */
public class MessageItemFragment extends BaseFragment implements WorldLastMessageManager.WorldLastMessageManagerListener {
    /**
     * showMessageTipDialogFragmentDialog looks up this tag in the child fragment manager, so
     * repeated resumes never add a second tip dialog.
     */
    private static final String FRAGMENT_TAG_MESSAGE_TIP = "message_tip";
    private SmartRefreshLayout mSrlRefresh = null;
    private LinearLayout femaleUserTaskLL;
    private LinearLayout itemTaskLL;
    private ConstraintLayout squareCL;
    private TextView squareTipTV;
    private ConstraintLayout noticeCL;
    private TextView noticeContentTV;
    private View noticePotVW;
    private ConstraintLayout visitorCL;
    private View visitorPotVW;
    private Disposable mLastSystemNoticeDisposable;
    private Disposable mVisitorDisposable;
    private NewVisitorNumChangedAble newVisitorNumChangedAble;
    private ImageView userTaskCloseIV;
    private ConstraintLayout notificationCL;
    private TextView notificationOpenTV;
    private Banner bannerView;
    private ConstraintLayout familyCL, greetCL, manGreetCL;
    /**
     * Set in initMessageListHelper from the messageStorage config, and also true when loading that
     * config fails. While it is false, updateChumUnRead returns early. It is not reset in
     * onDestroyView, so a new view starts with the previous view's value.
     */
    private boolean ms = false;
    private TextView chumUnreadTv;
    private TextView chumUnreadTxtTv;

    /**
     * The callback is kept only in a field and not in the fragment arguments, so a fragment the
     * framework re-creates has none. updateNewVisitorNum checks it for null.
     */
    public static MessageItemFragment newInstance(NewVisitorNumChangedAble newVisitorNumChangedAble) {
        MessageItemFragment fragment = new MessageItemFragment();
        fragment.setNewVisitorNumChangedAble(newVisitorNumChangedAble);
        return fragment;
    }

    /**
     * False until the first onResume of each view. onDestroyView resets it so init runs again
     * against the new view hierarchy.
     */
    private boolean isInited = false;

    @Override
    public void onResume() {
        // init must run before the code below, because the lines after super.onResume use
        // notificationCL and other fields that init assigns.
        if (!isInited) {
            isInited = true;
            init();
        }
        super.onResume();
        // Checked again on every resume, so after the user comes back from the system notification
        // settings the prompt hides once notifications are on.
        notificationCL.setVisibility(LocalNotificationManager.getInstance().isNotificationEnabled() ? View.GONE : View.VISIBLE);
        // Runs on every resume while the repository flag is set. The tag lookup inside keeps this
        // to one dialog.
        if (MoLiaoRepository.getInstance().isIsShowMessageReward()) {
            showMessageTipDialogFragmentDialog();
        }
        updateVisitor();

        // isInited was set to true just above, so this block runs on every resume, including the
        // first one right after init. On that first pass ms may still be false, because the config
        // result is delivered later through the main-thread scheduler.
        if (isInited) {
            updateChumUnRead();
            // The flag is cleared before the request starts, so a second resume while the request
            // is still running does not start another one. If the request fails, the flag stays
            // cleared.
            if (mSrlRefresh != null && MoLiaoRepository.getInstance().isCustomConversationsChanged()) {
                MoLiaoRepository.getInstance().setCustomConversationsChanged(false);
                // Tied to the activity's ON_DESTROY, not the fragment's, so the callback can still
                // run after this fragment's view is gone.
                MoLiaoRepository.getInstance()
                        .refreshConversations()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(b -> mSrlRefresh.finishRefreshWithNoMoreData(),
                                e -> {
                                    // Ends the refresh right away (delay 0), marks it as failed
                                    // and sets the no-more-data state, then toasts the error.
                                    mSrlRefresh.finishRefresh(0, false, true);
                                    CentralHub.getService(IToast.class).toastThrowable(e);
                                });
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The singleton holds a single listener slot. Clearing it drops the reference to this
        // fragment and stops square tip updates from reaching views that are being destroyed.
        WorldLastMessageManager.getInstance().setListener(null);
        NotifyRepository.getInstance().getEventBus().unregister(this);
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
        // Makes the next onResume call init, which finds the views again and registers again.
        isInited = false;

    }

    /**
     * Order matters here. All views must be found before the update calls and listener
     * registrations at the end, because the event handlers and update methods write to these
     * fields without null checks.
     */
    private void init() {
        notificationCL = findViewById(R.id.cl_notification);
        notificationOpenTV = notificationCL.findViewById(R.id.tv_notification_open);

        femaleUserTaskLL = findViewById(R.id.ll_female_user_task);
        itemTaskLL = findViewById(R.id.ll_item_task);

        userTaskCloseIV = findViewById(R.id.iv_user_task_close);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        RecyclerView rvConversation = mSrlRefresh.findViewById(R.id.rv_conversation);
        notificationOpenTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                SettingUtil.launchAppNotificationSettings();
            }
        });


        // The header is inflated without a parent. It joins the list only when
        // initMessageListHelper adds it to the adapter, and that happens after the config result
        // arrives.
        View headerView = View.inflate(getContext(), R.layout.app_item_header_message_converstaion, null);
        familyCL = headerView.findViewById(R.id.cl_family);
        squareCL = headerView.findViewById(R.id.cl_square);
        bannerView = headerView.findViewById(R.id.video_view_banner);

        chumUnreadTv = headerView.findViewById(R.id.chum_unread);
        chumUnreadTxtTv = headerView.findViewById(R.id.chum_unread_text);
        // Needs bannerView, which is assigned just above. The banners arrive asynchronously and
        // are applied on the main thread.
        initBannerData();

        squareTipTV = squareCL.findViewById(R.id.tv_square_tip);
        noticeCL = headerView.findViewById(R.id.cl_notice);
        noticeContentTV = headerView.findViewById(R.id.tv_notice_content);
        noticePotVW = noticeCL.findViewById(R.id.vw_notice_pot);
        visitorCL = headerView.findViewById(R.id.cl_visitor);
        visitorPotVW = visitorCL.findViewById(R.id.vw_visitor_pot);

        greetCL = headerView.findViewById(R.id.cl_greet);
        manGreetCL = headerView.findViewById(R.id.cl_greet_msg);

        // A null user, or any gender other than 0, takes the else branch. initMessageListHelper
        // later sets manGreetCL visibility again, so the value chosen here can be replaced.
        TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (user != null && user.getGender() == 0) {
            greetCL.setVisibility(View.VISIBLE);
            manGreetCL.setVisibility(View.GONE);
        } else {
            manGreetCL.setVisibility(View.VISIBLE);
            manGreetCL.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onThrottleClick(View v) {
                    RouterImpl.getInstance().toMessageHelpActivity(requireActivity());
                }
            });
            greetCL.setVisibility(View.GONE);
        }

        // The bean's messageStorage must be exactly Boolean.TRUE for the list to run in storage
        // mode. A null bean or a null/false value gives false, while an error gives true.
        MoLiaoRepository.getInstance().getConfigPreferLocal().observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                            initMessageListHelper(user, bean != null && Boolean.TRUE.equals(bean.getMessageStorage()), headerView, mSrlRefresh, rvConversation);
                        },
                        e -> {
                            initMessageListHelper(user, true, headerView, mSrlRefresh, rvConversation);
                        });

        noticeCL.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterImpl.getInstance().toMessageNotice(getActivity());
            }
        });
        familyCL.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterImpl.getInstance().toHomeFamily(requireActivity());
            }
        });
        squareCL.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Joins the world chat first, then opens the square screen with the value it
                // emits. Join errors are only toasted.
                WorldChatManager.getInstance()
                        .joinWorldChat()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MessageItemFragment.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(s -> RouterImpl.getInstance().toSquareChatActivity(requireActivity(), s), CentralHub.getService(IToast.class)::toastThrowable);
            }
        });
        visitorCL.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Opens the visitor list at once. The request to reset new visitors runs in
                // parallel, its result is ignored and only an error is toasted.
                RouterImpl.getInstance()
                        .toMyVisitorListActivity(requireActivity());
                MoLiaoRepository.getInstance().resetSelfNewVisitors()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MessageItemFragment.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
            }
        });
        greetCL.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterImpl.getInstance().toGreetConversations(requireActivity());
            }
        });
        userTaskCloseIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Tells the repository the strip is closed and hides it locally. A later
                // MoLiaoMessageTasksChangedEvent with a non-empty list would show it again.
                MoLiaoRepository.getInstance().closeMessageTask();
                femaleUserTaskLL.setVisibility(View.GONE);
            }
        });

        // Fills the header with the current values before registering for changes, so later
        // updates come only from the listener and the events.
        updateSquareTip(WorldLastMessageManager.getInstance().getLastInfo());
        updateNotice();
        updateSystemNoticeUnreadNum(NotifyRepository.getInstance().getSystemNoticeUnreadNum());
        updateNewVisitorNum(MoLiaoRepository.getInstance().getNewVisitorNum());
        updateUserTask(MoLiaoRepository.getInstance().getMessageTasks());

        // Registration comes last so no handler can run before the views above are assigned.
        WorldLastMessageManager.getInstance().setListener(this);
        NotifyRepository.getInstance().getEventBus().register(this);
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Builds the conversation list helper in one of two modes and attaches the header. The mode is
     * 2 only when storage mode is on and the user's gender is 1. For example, gender 1 with
     * storage on gives mode 2 and shows manGreetCL. Gender 1 with storage off gives mode 0 and
     * hides manGreetCL, even though init showed it. ms is stored first so the greeting unread
     * calls below take effect.
     */
    private void initMessageListHelper(TUser tUser, boolean visible, View headerView, SmartRefreshLayout mSrlRefresh, RecyclerView rvConversation) {
        this.ms = visible;
        MessageListHelper helper;
        // The filter passes the list through unchanged. onChange refreshes the greeting unread
        // display whenever the helper reports a list change.
        MessageListHelper.FilterListener filterListener = new MessageListHelper.FilterListener() {
            @Override
            public List<MoLiaoConversation> filter(MessageListHelper helper, List<MoLiaoConversation> list) {
                return list;
            }

            @Override
            public void onChange() {
                Log.d("TAG", "列表改变刷新未读: ");
                updateChumUnRead();
            }
        };
        if (visible && tUser != null && tUser.getGender() == 1) {
            helper = new MessageListHelper(getActivity(), this, mSrlRefresh, rvConversation, 2, new MessageListHelper.RefreshListener() {
                @Override
                public void onRefresh(MessageListHelper helper) {
                    updateNotice();
                    updateVisitor();
                }
            }, filterListener);
            manGreetCL.setVisibility(View.VISIBLE);
        } else {
            // In mode 0 a pull-to-refresh also updates the greeting unread display, which the mode
            // 2 listener above does not do.
            helper = new MessageListHelper(getActivity(), this, mSrlRefresh, rvConversation, 0, new MessageListHelper.RefreshListener() {
                @Override
                public void onRefresh(MessageListHelper helper) {
                    updateNotice();
                    updateVisitor();
                    updateChumUnRead();
                }
            }, filterListener);
            manGreetCL.setVisibility(View.GONE);
        }
        // The header is added only here, so until the config result arrives the list has no
        // header.
        helper.getAdapter().addHeaderView(headerView);

        // First load of conversations. On success the greeting unread is refreshed again, because
        // ms has now been set.
        MoLiaoRepository.getInstance()
                .refreshConversations()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(b -> {
                    mSrlRefresh.finishRefreshWithNoMoreData();
                    updateChumUnRead();
                }, e -> {
                    mSrlRefresh.finishRefresh(0, false, true);
                    CentralHub.getService(IToast.class).toastThrowable(e);
                });
    }

    /**
     * Shows the unread count of the greeting conversations and their text line. A count of 0 hides
     * the badge. Counts above 99 are capped: 7 shows "7", 150 shows "99+".
     */
    private void updateChumUnRead() {
        if (!ms) {
            return;
        }
        CustomUnreadInfo customUnreadInfo = MoLiaoRepository.getInstance().getDaShanConversationsUnreadCount();
        int num = customUnreadInfo.getCount();
        if (num == 0) {
            chumUnreadTv.setVisibility(View.GONE);
        } else {
            chumUnreadTv.setVisibility(View.VISIBLE);
            String nums = num > 99 ? "99+" : num+"";
            chumUnreadTv.setText(nums);
        }
        // A null content is written back into the info object as an empty string, so the text view
        // is cleared rather than left with old text.
        if(customUnreadInfo.getContent() == null){
            customUnreadInfo.setContent("");
        }
        chumUnreadTxtTv.setText(customUnreadInfo.getContent());
    }

    /**
     * Called from init and on every BannerChangedEvent. Each successful load installs a new
     * adapter with the fresh list. addBannerLifecycleObserver ties the banner to this fragment's
     * lifecycle, and errors are toasted.
     */
    private void initBannerData() {
        CommonRepository.getInstance().getBanners(3).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bannersBean -> {
                    BannersBean.BannerBean[] beanBanners = bannersBean.getBanners();
                    // A null or empty banner array hides the banner, so the header has no empty
                    // slot.
                    if (beanBanners != null && beanBanners.length > 0) {
                        bannerView.setVisibility(View.VISIBLE);
                        List<BannersBean.BannerBean> banners = Arrays.asList(beanBanners);
                        bannerView.setAdapter(new MyBannerAdapter(banners))
                                .addBannerLifecycleObserver(this)
                                .setIntercept(false)
                                .setIndicatorWidth(SizeUtils.dp2px(4f), SizeUtils.dp2px(4f))
                                .setBannerRound(30f)
                                .setIndicator(new CircleIndicator(getContext()));
                        bannerView.setOnBannerListener(new MyBannerAdapter.MyOnBannerListener(requireActivity()));
                    } else {
                        bannerView.setVisibility(View.GONE);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_item_message;
    }


    /**
     * The list must be non-null. On each call the strip is rebuilt from scratch: removeAllViews
     * drops earlier items so the same task is never shown twice. The notification prompt's bottom
     * margin follows the strip, 0dp when the strip is hidden and 7dp when it is shown.
     */
    private void updateUserTask(List<MoLiaoMessageTaskInfo> list) {
        if (list.isEmpty()) {
            //隐藏
            femaleUserTaskLL.setVisibility(View.GONE);
            ViewUtils.setViewMarginBottomInDP(notificationCL, 0f);
        } else {
            itemTaskLL.removeAllViews();
            for (MoLiaoMessageTaskInfo info : list) {
                View item = createUserTaskItem(info);
                itemTaskLL.addView(item);
            }
            femaleUserTaskLL.setVisibility(View.VISIBLE);
            ViewUtils.setViewMarginBottomInDP(notificationCL, 7f);
        }
    }

    /**
     * Each task item gets a fixed width of 54dp and wraps its height. updateTaskItemUI then fills
     * it in.
     */
    private View createUserTaskItem(MoLiaoMessageTaskInfo info) {
        View view = View.inflate(requireContext(), R.layout.app_item_message_female_user_task, null);
        int with = SizeUtils.dp2px(54f);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(with, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        updateTaskItemUI(view, info);
        return view;
    }

    /**
     * Used both when an item is created and again on the same view after a reward is claimed. So
     * it sets the images, reward label and click listener from info's current state and type.
     */
    private void updateTaskItemUI(View itemView, MoLiaoMessageTaskInfo info) {
        ImageView iv_task_bg = itemView.findViewById(R.id.iv_task_bg);
        TextView tv_reward_num = itemView.findViewById(R.id.tv_reward_num);
        GifImageView iv_red_packet = itemView.findViewById(R.id.iv_red_packet);
        ImageView iv_is_finish = itemView.findViewById(R.id.iv_is_finish);
        ImageView iv_txt = itemView.findViewById(R.id.iv_txt);
        switch (info.getState()) {
            case MoLiaoTaskInfoBean.STATE_DOING:   //未完成
                iv_task_bg.setImageResource(R.mipmap.app_message_item_female_user_task_bg2);
                iv_red_packet.setImageResource(R.mipmap.app_message_item_female_user_task_red_packet_icon);
                iv_is_finish.setVisibility(View.GONE);
                tv_reward_num.setBackgroundResource(R.mipmap.app_message_item_female_user_task_price_bg);
                tv_reward_num.setTextColor(Color.parseColor("#FF4124"));
                // RMB rewards are passed as the double itself. Diamond and coin rewards are cast
                // to long, so a reward of 12.9 shows as 12. Any other reward type leaves the label
                // text unchanged.
                int rewardType = info.getRewardType();
                switch (rewardType) {
                    case MoLiaoTaskInfoBean.REWARD_TYPE_RMB:
                        tv_reward_num.setText(I18nUtil.formatString(getString(R.string.app_message_item_task_rmb), info.getReward()));
                        break;
                    case MoLiaoTaskInfoBean.REWARD_TYPE_DIAMOND:
                        tv_reward_num.setText(I18nUtil.formatString(getString(R.string.app_message_item_task_diamond), (long) info.getReward()));
                        break;
                    case MoLiaoTaskInfoBean.REWARD_TYPE_COIN:
                        tv_reward_num.setText(I18nUtil.formatString(getString(R.string.app_message_item_task_liao), (long) info.getReward()));
                        break;
                }
                break;
            case MoLiaoTaskInfoBean.STATE_RECEIVABLE:   //可领取
                iv_task_bg.setImageResource(R.mipmap.app_message_item_female_user_task_bg);
                iv_red_packet.setImageResource(R.drawable.app_message_item_female_user_task_red_packet_icon);
                iv_is_finish.setVisibility(View.GONE);
                tv_reward_num.setText(getString(R.string.app_room_user_task__ok));
                tv_reward_num.setTextColor(Color.WHITE);
                tv_reward_num.setPadding(SizeUtils.dp2px(4), SizeUtils.dp2px(1.5f), 0, 0);
                tv_reward_num.setBackgroundResource(R.mipmap.app_message_item_female_user_task_price_bg2);
                // The animation is started only when the red-packet resource loaded as a
                // GifDrawable.
                Drawable drawable = iv_red_packet.getDrawable();
                if (drawable instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) drawable;
                    gifDrawable.start();
                }
                break;
            case MoLiaoTaskInfoBean.STATE_RECEIVED:   //已完成
                iv_task_bg.setImageResource(R.mipmap.app_message_item_female_user_task_bg);
                iv_red_packet.setImageResource(R.mipmap.app_message_item_female_user_task_red_packet_icon2);
                iv_is_finish.setVisibility(View.VISIBLE);
                tv_reward_num.setTextColor(Color.WHITE);
                tv_reward_num.setBackgroundResource(R.mipmap.app_message_item_female_user_task_price_bg);
                // This second color call overrides the white set above, so received items show
                // #8A6C07 text.
                tv_reward_num.setTextColor(Color.parseColor("#8A6C07"));
                tv_reward_num.setText(getString(R.string.app_room_dialog_anchor_to_get_ok));
                break;
        }
        // The label image and the click behaviour depend on the task type. Each listener reads
        // info.getState() when it is clicked, not when it is set, so after a claim changes info to
        // RECEIVED the same listener does nothing. Types not listed here keep their earlier label
        // image and get no listener.
        switch (info.getType()) {
            case 0: //注册时间
                // For type 0 the "...txt2" image marks a received task. The other types below use
                // their "...1" image for that state.
                iv_txt.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_register_txt2 : R.mipmap.app_message_item_female_user_task_register_txt1);
                itemView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onThrottleClick(View v) {
                        // A type 0 task that is still in progress does nothing when tapped. Only
                        // the receivable state opens the claim dialog.
                        switch (info.getState()) {
                            case MoLiaoTaskInfoBean.STATE_DOING:  //未完成
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVABLE:  //可领取
                                showUserTaskObtainRewardDialog(info, itemView);
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVED: //已完成

                                break;
                        }
                    }
                });
                break;
            case TaskInfoBean.TYPE_USER_INFO_BASE:  //完善基本资料
                iv_txt.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_base_info1 : R.mipmap.app_message_item_female_user_task_base_info2);
                itemView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onThrottleClick(View v) {
                        switch (info.getState()) {
                            case MoLiaoTaskInfoBean.STATE_DOING:
                                RouterImpl.getInstance().toUserEditInformation(requireActivity());
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVABLE:  //可领取
                                showUserTaskObtainRewardDialog(info, itemView);
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVED: //已完成
                                break;
                        }
                    }
                });
                break;
            case TaskInfoBean.TYPE_AVATAR:  //上传头像
                iv_txt.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_upload_avatar1 : R.mipmap.app_message_item_female_user_task_upload_avatar2);
                itemView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onThrottleClick(View v) {
                        switch (info.getState()) {
                            case MoLiaoTaskInfoBean.STATE_DOING:
                                RouterImpl.getInstance().toUserEditInformation(requireActivity());
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVABLE:  //可领取
                                showUserTaskObtainRewardDialog(info, itemView);
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVED: //已完成

                                break;
                        }
                    }
                });
                break;
            case TaskInfoBean.TYPE_REAL_PERSON_VERIFY:  //真人认证
                iv_txt.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_real_person1 : R.mipmap.app_message_item_female_user_task_real_person2);
                itemView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onThrottleClick(View v) {
                        switch (info.getState()) {
                            case MoLiaoTaskInfoBean.STATE_DOING:
                                RouterImpl.getInstance().toMyRealAuthenticationActivity(requireActivity());
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVABLE:  //可领取
                                showUserTaskObtainRewardDialog(info, itemView);
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVED: //已完成
                                break;
                        }
                    }
                });
                break;
            case TaskInfoBean.TYPE_USER_VOICE:  //语音认证
                iv_txt.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_record_voice1 : R.mipmap.app_message_item_female_user_task_record_voice2);
                itemView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onThrottleClick(View v) {
                        switch (info.getState()) {
                            case MoLiaoTaskInfoBean.STATE_DOING:
                                RouterImpl.getInstance().toVoiceIdentify(requireActivity());
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVABLE:  //可领取
                                showUserTaskObtainRewardDialog(info, itemView);
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVED: //已完成
                                break;
                        }
                    }
                });
                break;
            case TaskInfoBean.TYPE_USER_PHOTO:  //上传私密相册
                iv_txt.setImageResource(info.getState() == MoLiaoTaskInfoBean.STATE_RECEIVED ? R.mipmap.app_message_item_female_user_task_photo1 : R.mipmap.app_message_item_female_user_task_photo2);
                itemView.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onThrottleClick(View v) {
                        switch (info.getState()) {
                            case MoLiaoTaskInfoBean.STATE_DOING:
                                // The album editor needs the user's id. If no local user is
                                // stored, the tap does nothing.
                                TUser tUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                                if (tUser != null) {
                                    RouterImpl.getInstance().toUserAlbumEditActivity(requireActivity(), tUser.getUserId());
                                }
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVABLE:  //可领取
                                showUserTaskObtainRewardDialog(info, itemView);
                                break;
                            case MoLiaoTaskInfoBean.STATE_RECEIVED: //已完成

                                break;
                        }
                    }
                });
                break;
        }

    }

    /**
     * A null tip hides the square tip line. Any other text, empty included, is shown.
     */
    private void updateSquareTip(final CharSequence tip) {
        if (tip == null) {
            squareTipTV.setVisibility(View.GONE);
        } else {
            squareTipTV.setVisibility(View.VISIBLE);
            squareTipTV.setText(tip);
        }
    }


    /**
     * Shows the latest system notice as plain text: Jsoup parses the content as HTML and only its
     * text is kept. With no notice, a default string is shown. doFinally clears the field when the
     * request ends. The default AutoDispose scope disposes the request at the lifecycle event that
     * matches the state it started in, for example ON_PAUSE for a call made while resumed.
     */
    private void updateNotice() {
        if (mLastSystemNoticeDisposable != null) {
            mLastSystemNoticeDisposable = null;
        }
        mLastSystemNoticeDisposable = NotifyRepository.getInstance()
                .getLastSystemNotice()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mLastSystemNoticeDisposable = null)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(optional -> {
                    if (optional.isPresent()) {
                        noticeContentTV.setText(Jsoup.parse(optional.get().getContent()).text());
                    } else {
                        noticeContentTV.setText(R.string.app_message_notice_content2);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Disposes any earlier visitor request first, so only one is in flight at a time. The emitted
     * value is ignored here and only errors are toasted.
     */
    private void updateVisitor() {
        if (mVisitorDisposable != null) {
            mVisitorDisposable.dispose();
        }
        mVisitorDisposable = MoLiaoRepository.getInstance()
                .getSelfNewVisitors()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mVisitorDisposable = null)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);

    }

    private void updateSystemNoticeUnreadNum(int num) {
        // The dot is shown only for a count above zero, so 0 or a negative count hides it.
        noticePotVW.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates both the local dot and the host's callback with the same rule: onShow for a count
     * above zero, otherwise onHide.
     */
    private void updateNewVisitorNum(int num) {
        visitorPotVW.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        if (newVisitorNumChangedAble != null) {
            if (num > 0) {
                newVisitorNumChangedAble.onShow();
            } else {
                newVisitorNumChangedAble.onHide();
            }
        }

    }

    /**
     * 显示消息奖励弹窗
     */
    private void showMessageTipDialogFragmentDialog() {
        // showNow commits the fragment at once, so the next lookup by tag, even on the very next
        // resume, finds it and skips a second show.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_MESSAGE_TIP);
        if (fragment == null) {
            MessageTipDialog.newInstance().showNow(getChildFragmentManager(), FRAGMENT_TAG_MESSAGE_TIP);
        }
    }

    /**
     * The dialog gets a flag that is true only for type 0 tasks, plus the task's name, reward
     * description and id. The listener below runs when the claim completes.
     */
    private void showUserTaskObtainRewardDialog(MoLiaoMessageTaskInfo info, View view) {
        UserTaskObtainRewardDialog userTaskObtainRewardDialog = new UserTaskObtainRewardDialog(requireActivity(), info.getType() == 0,
                info.getName(),
                info.getReceiveRewardDesc(),
                info.getId());
        userTaskObtainRewardDialog.setListener(new UserTaskObtainRewardDialog.Listener() {
            @Override
            public void onComplete(UserTaskObtainRewardDialog dialog, int rewardType, double reward) {
                // Changes the same info object that the item's click listener reads, so the item
                // switches to the received look and later taps are ignored without rebuilding the
                // strip.
                info.setState(MoLiaoTaskInfoBean.STATE_RECEIVED);
                updateTaskItemUI(view, info);

                // The claim dialog is dismissed before the success dialog opens, so the two are
                // never shown together.
                dialog.dismiss();
                showUserTaskObtainRewardSuccessfulDialog(requireActivity(), rewardType, reward);
            }
        });
        userTaskObtainRewardDialog.show();
    }

    private void showUserTaskObtainRewardSuccessfulDialog(Activity activity, int rewardType, double reward) {
        new UserTaskObtainRewardSuccessfulDialog(activity, rewardType, reward).show();
    }

    @Override
    public void onLastInfoChanged(CharSequence content) {
        updateSquareTip(content);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationTotalUnreadNumChanged(ConversationTotalUnreadNumChangedEvent event) {
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotifyUnreadNumChanged(SystemNotifyUnreadNumChangedEvent event) {
        // Fetches the latest notice text again as well as updating the dot, because a change in
        // the unread count can come with a new notice.
        updateNotice();
        updateSystemNoticeUnreadNum(event.getNum());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMessageTasksChangedEvent(MoLiaoMessageTasksChangedEvent event) {
        // The event's list replaces the whole strip, and an empty list hides it.
        updateUserTask(event.getData());

    }


    public void setNewVisitorNumChangedAble(NewVisitorNumChangedAble newVisitorNumChangedAble) {
        this.newVisitorNumChangedAble = newVisitorNumChangedAble;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewVisitorNumChanged(NewVisitorNumChangedEvent event) {
        // Passes the new count on to both the visitor dot and the host callback.
        updateNewVisitorNum(event.getNum());
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerChangedEvent(BannerChangedEvent event) {
        // Fetches banners again and replaces the adapter, or hides the banner when none come back.
        initBannerData();
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomConversationsChangedEventUnreadNumChanged(CustomConversationsChangedEvent event) {
        // Has no effect while ms is false.
        updateChumUnRead();
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIntimacyChangedEvent(IntimacyChangedEvent event) {
        // Events without a user id are ignored. Otherwise the intimacy detail for that user is
        // fetched and logged, and the repository is asked for the intimacy conversations. The
        // request is tied to the activity's ON_DESTROY, and errors are toasted.
        Long userId = event.getData();
        if (userId == null) {
            return;
        }
        MoLiaoRepository.getInstance()
                .getUserIntimacyDetail(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(d -> {
                    Log.d("TAG", "onIntimacyChangedEvent: 亲密度改变~" + d.getIntimacy());
                    MoLiaoRepository.getInstance().getIntimacyConversations();

                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
