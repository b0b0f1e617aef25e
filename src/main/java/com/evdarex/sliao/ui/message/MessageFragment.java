/*
 * Message tab: a ViewPager2 holding the message list and, for some users, a second intimacy page,
 * plus title tabs, an online-state indicator and a customer-service shortcut. onResume runs init
 * once, then on each resume refreshes the online state when more than 30 seconds have passed. init
 * wires the views, reads the config that sets messageStorage, which fixes the page count and the
 * top-right button, and starts an online-state query. A query that finds the user offline calls
 * gotoOnline, which queries once more without pushing again. Swipes past either end of the pager
 * go to the outer listener set through setFasterOnSwipeListener.
 */
package com.evdarex.sliao.ui.message;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.CollectionUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.resource.IDyResourceHelper;
import com.evdarex.datacenter.constants.UserOPT;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.online.common.Api;
import com.evdarex.datacenter.http.modules.base.online.common.beans.StateBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.InfoBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.world.message.last.WorldLastMessageManager;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CommonSelectOnlineStateDialog;
import com.evdarex.sliao.ui.widget.MsgRmOptPopup;
import com.evdarex.sliao.util.CustomerServiceHelper;
import com.evdarex.sliao.view.able.OnSwipeListener;
import com.evdarex.uikit.fragment.BaseFragment;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageFragment extends BaseFragment {
    public static MessageFragment newInstance(){
        return new MessageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_message;
    }

    @Override
    protected View getStatusBar() {
        return findViewById(R.id.vw_status);
    }
    // 更快的手势
    private OnSwipeListener fasterOnSwipeListener;
    /**
     * Moves one page per swipe with no animation; past either end the swipe is forwarded instead,
     * e.g. with 2 pages and current page 1, nextIndex 2 is not below 2, so onSwipeLeft goes to
     * fasterOnSwipeListener.
     */
    private final OnSwipeListener myOnSwipeListener = new OnSwipeListener() {
        @Override
        public void onSwipeLeft() {
            // Ignores swipes until init has found the pager and given it an adapter.
            if (messageVP != null && messageVP.getAdapter()!=null) {
                int count = messageVP.getAdapter().getItemCount();
                int nextIndex = messageVP.getCurrentItem()+1;
                if (nextIndex < count) {
                    messageVP.setCurrentItem(messageVP.getCurrentItem()+1, false);
                } else {
                    // 最后切的时候，调用activity的切换
                    if (fasterOnSwipeListener != null) {
                        fasterOnSwipeListener.onSwipeLeft();
                    }
                }
            }
        }

        @Override
        public void onSwipeRight() {
            if (messageVP != null && messageVP.getAdapter()!=null) {
                int nextIndex = messageVP.getCurrentItem()-1;
                // On page 0, nextIndex is -1, so the swipe is forwarded rather than paged.
                if (nextIndex >= 0) {
                    messageVP.setCurrentItem(messageVP.getCurrentItem()-1,false);
                } else {
                    // 最后切的时候，调用activity的切换
                    if (fasterOnSwipeListener != null) {
                        fasterOnSwipeListener.onSwipeRight();
                    }
                }
            }
        }
    };

    // 新的访客相关改变需要更新红点需要的回调
    private NewVisitorNumChangedAble numChangedAble = new NewVisitorNumChangedAble() {
        // Both callbacks are empty, so visitor-count changes reported by the message page change
        // nothing in this fragment.
        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }
    };

    /**
     * While this is null, swipes past the ends of the pager are dropped.
     */
    public void setFasterOnSwipeListener(OnSwipeListener fasterOnSwipeListener) {
        this.fasterOnSwipeListener = fasterOnSwipeListener;
    }

    private TextView messageTitleTV;
    private TextView intimacyTitleTV;
    private ImageView clearMessageIV = null;
    private ViewPager2 messageVP;
    private TextView onlineTv;
    private View vw_online;
    private LinearLayout ll_kefu_right;
    private ImageView imgV;

    /**
     * Stays true until the config explicitly reports message storage on or off; while true the
     * pager has one page and page 1 would be a blank fragment.
     */
    private boolean messageStorage = true;

    /**
     * Built on first use and reused by every later startKfAnimation call.
     */
    private Animation shake = null;

    /**
     * Runs once, from the first onResume. The adapter is set after the config request is started;
     * if the config changes messageStorage later, notifyDataSetChanged in its callback makes the
     * pager count pages again.
     */
    private void init() {
        setStatusBarDark(true);
        // The resource checks run on a separate thread so they do not block the main thread;
        // shutdown lets that one task finish and then ends the thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(()->{
            try {
                IDyResourceHelper resourceHelper = CentralHub.getService(IDyResourceHelper.class);
                // Without the resource service nothing is checked; any exception from the checks
                // is only printed.
                if (resourceHelper == null)return;
                boolean ready = resourceHelper.checkVoiceCallReady();
                Log.d("TAG", "音频检查资源是否初始化了: "+ready);
                boolean ready2 = resourceHelper.checkVideoCallReady();
                Log.d("TAG", "视频检查资源是否初始化了: "+ready2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        executorService.shutdown();
        clearMessageIV = findViewById(R.id.iv_clear_message);
        messageTitleTV = findViewById(R.id.tv_message_title);
        intimacyTitleTV = findViewById(R.id.tv_intimacy_title);
        messageVP = findViewById(R.id.vp_message);
        onlineTv = findViewById(R.id.onlne_tv);
        vw_online = findViewById(R.id.vw_online);
        // Read once from local storage and captured by the listeners below, so they keep using
        // this value; it may be null.
        TUser selfInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        ll_kefu_right = findViewById(R.id.ll_kefu_right);
        ll_kefu_right.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                CustomerServiceHelper.getInstance().toService(requireActivity(),selfInfo);
            }
        });
        imgV = findViewById(R.id.ll_kefu_img);
        startKfAnimation();
        onlineTv.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Without local self info the click does nothing. The zip waits for both the
                // user's state and the recommend setting, and the subscription is disposed with
                // the fragment's lifecycle.
                if (selfInfo == null)return;
                Single.zip(Api.getState(Collections.singletonList(selfInfo.getUserId())),
                        NotifyRepository.getInstance().getMomentAndRecommendSetting(),
                        (stateResult, settingResult) -> new Object[]{stateResult, settingResult})
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MessageFragment.this)))
                        .subscribe(result1 -> {
                            StateBean stateBean = (StateBean) result1[0];
                            if (stateBean != null && stateBean.getOnlines() != null) {
                                // An empty online list or a missing setting shows no dialog.
                                if (stateBean.getOnlines().length == 0) return;
                                InfoBean infoBean = (InfoBean) result1[1];
                                if (infoBean == null) return;
                                // Preselects 1 (online) only when opposite-sex recommendation is
                                // on and the first state entry is online; otherwise 2 (do not
                                // disturb).
                                CommonSelectOnlineStateDialog dialog = CommonSelectOnlineStateDialog.newInstance((infoBean.isOppositeSexRecommend() && stateBean.getOnlines()[0].getOnline()) ? 1 : 2);
                                dialog.setCommonSelectOnlineStateDialogListener(new CommonSelectOnlineStateDialog.CommonSelectOnlineStateDialogListener() {
                                    @Override
                                    public void selectOnline(CommonSelectOnlineStateDialog commonSelectOnlineStateDialog, int position) {
                                        // Choosing online turns recommendation on and only then
                                        // updates the indicator; on failure a toast is shown and
                                        // the indicator keeps its old state.
                                        NotifyRepository.getInstance().setRecommendOpen(true)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity())))
                                                .subscribe(result -> {
                                                    changeOnlineState(1);
                                                }, CentralHub.getService(IToast.class)::toastThrowable);
                                    }

                                    @Override
                                    public void selectWuRao(CommonSelectOnlineStateDialog commonSelectOnlineStateDialog, int position) {
                                        // Choosing do not disturb turns recommendation off, then
                                        // shows state 2.
                                        NotifyRepository.getInstance().setRecommendOpen(false)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity())))
                                                .subscribe(result -> {
                                                    changeOnlineState(2);
                                                }, CentralHub.getService(IToast.class)::toastThrowable);
                                    }
                                });
                                // showNow adds the dialog to the child fragment manager at once,
                                // under a fixed tag.
                                dialog.showNow(getChildFragmentManager(), "FRAGMENT_TAG_REAL_PSERSON1");
                            }
                        }, CentralHub.getService(IToast.class)::toastThrowable);
            }
        });
        // selfInfo.gender == 0 只有消息一个 Fragment
        // selfInfo.gender == 1 消息和亲密度Fragment
        textViewMap.put(0, messageTitleTV);
        // Default action opens the fans/follow page at index 0; the config callback below sets the
        // listener again once the config arrives.
        clearMessageIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterImpl.getInstance().toFansFollow(requireActivity(), 0);
            }
        });
        // The config request is disposed at ON_DESTROY, and its errors are ignored, which leaves
        // messageStorage true and a single page.
        MoLiaoRepository.getInstance().getConfigPreferLocal().observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(response -> {
                    // messageStorage is true only for an explicit TRUE; a null response or a null
                    // or false flag makes it false.
                    messageStorage = response != null&& Boolean.TRUE.equals(response.getMessageStorage());
                    // The intimacy tab appears only with storage off and gender 1; registering it
                    // under key 1 lets checkMe style it along with the message title.
                    if ((!messageStorage) && selfInfo != null && selfInfo.getGender() == 1) {
                        intimacyTitleTV.setVisibility(View.VISIBLE);
                        textViewMap.put(1, intimacyTitleTV);
                        clearMessageIV.setImageResource(R.mipmap.app_clear_notice_message_black);
                        clearMessageIV.setOnClickListener(new ThrottleClickListener() {
                            @Override
                            public void onThrottleClick(View v) {
                                clearAllMessage(v);
                            }
                        });
                    } else {
                        intimacyTitleTV.setVisibility(View.GONE);
                        clearMessageIV.setImageResource(R.drawable.app_mine_user_icon);
                        clearMessageIV.setOnClickListener(new ThrottleClickListener() {
                            @Override
                            public void onThrottleClick(View v) {
                                RouterImpl.getInstance().toFansFollow(requireActivity(), 0);
                            }
                        });
                    }
                    // Makes the pager read getItemCount again with the new messageStorage; if the
                    // adapter is not set yet, it reads the flag when it is created.
                    if (messageVP.getAdapter() != null) {
                        messageVP.getAdapter().notifyDataSetChanged();
                    }
                }, throwable -> { });

        // Only gender 0 shows the online dot and starts the state query; the online text stays
        // hidden in both branches.
        vw_online.setVisibility(View.GONE);
        if (selfInfo != null && selfInfo.getGender() == 0) {
            onlineTv.setVisibility(View.GONE);
            vw_online.setVisibility(View.VISIBLE);
            // pushOnline is true, so finding the user offline asks the server to set them online.
            initOnlineState(selfInfo.getUserId(), true);
        } else {
            onlineTv.setVisibility(View.GONE);
            vw_online.setVisibility(View.GONE);
        }
        // The intimacy title starts hidden; the config callback is what can make it visible.
        intimacyTitleTV.setVisibility(View.GONE);
        messageTitleTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Tapping a title jumps straight to its page without animation.
                messageVP.setCurrentItem(0,false);
            }
        });
        intimacyTitleTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                messageVP.setCurrentItem(1,false);
            }
        });
        // 选中页面后才允许左右滑
        messageVP.setUserInputEnabled(false);
        // Page 0 is the message list; page 1 is the intimacy list only when storage is off,
        // otherwise an empty fragment. E.g. storage off and gender 1 gives 2 pages; storage on or
        // gender 0 gives 1.
        messageVP.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                switch (position){
                    case 0:
                        return MessageItemFragment.newInstance(numChangedAble);
                    case 1:
                        return messageStorage ? new Fragment() : MessageItemIntimacyFragment.newInstance();
                }
                return new Fragment();
            }
            @Override
            public int getItemCount() {
                if (messageStorage) {
                    return 1;
                }
                return ((selfInfo != null && selfInfo.getGender() == 0)) ? 1 : 2;
            }
        });
        // The first page selection turns on swiping, and every selection restyles the titles
        // through checkMe.
        messageVP.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageSelected(int position) {
                messageVP.setUserInputEnabled(true);
                RecyclerView.Adapter adapter = messageVP.getAdapter();
                super.onPageSelected(position);
                checkMe(position);
            }
        });
        // Applies the page stored by switchTo before init ran; 0 if it was never called.
        messageVP.setCurrentItem(pageIndex, false);
    }

    /**
     * Shakes the customer-service icon 15 px sideways five times over 1500 ms; it is restarted on
     * every resume.
     */
    private void startKfAnimation() {
        if (shake== null) {
            shake = new TranslateAnimation(0, 15, 0, 0);
            shake.setDuration(1500);
            shake.setInterpolator(new CycleInterpolator(5));
        }
        imgV.startAnimation(shake);
    }

    /**
     * Loads and shows the user's own state. If the server reports offline, the dot is marked
     * offline and, when pushOnline is set, gotoOnline is asked to bring the user online.
     */
    private void initOnlineState(long selId, boolean pushOnline) {
        // The zip waits for both the user's state and the recommend setting; the requests are
        // subscribed on the io scheduler, results arrive on the main thread, and the subscription
        // is disposed with the fragment's lifecycle.
        Single.zip(Api.getState(Collections.singletonList(selId)),
                NotifyRepository.getInstance().getMomentAndRecommendSetting(),
                (stateResult, settingResult) -> new Object[]{stateResult, settingResult})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        .subscribe(result -> {
            StateBean stateBean = (StateBean) result[0];
            if (stateBean != null && stateBean.getOnlines()!= null) {
                // An empty online list or a missing setting leaves the indicator as it was.
                if (stateBean.getOnlines().length == 0) return;
                InfoBean infoBean = (InfoBean) result[1];
                if (infoBean == null) return;
                if (!stateBean.getOnlines()[0].getOnline()) {
                    vw_online.setBackgroundResource(R.drawable.app_offline_dot);
                    onlineTv.setText("离线 ");
                    if (pushOnline) {
                        gotoOnline(selId);
                    }
                } else {
                    // In this branch the user is online, so the choice rests on the setting alone:
                    // recommendation on gives 1 (online), off gives 2 (do not disturb).
                    changeOnlineState((infoBean.isOppositeSexRecommend() && stateBean.getOnlines()[0].getOnline()) ? 1 : 2);
                }
            }
        }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * doFinally queries the state again after both success and failure, without pushing again.
     */
    private void gotoOnline(long selId) {
        // The follow-up query passes pushOnline false, so a user still offline afterwards is shown
        // offline and no further push is made; the requests stop after one retry.
        UserRepository.getInstance().updMyOnlineState()
                .doFinally(()->{
                    initOnlineState(selId, false);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> {
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * 1 shows the online dot and text; any other value shows do not disturb.
     */
    private void changeOnlineState(int position) {
        switch (position) {
            case 1:
                vw_online.setBackgroundResource(R.drawable.app_online_dot);
                onlineTv.setText("在线 ");
                break;
            default:
                vw_online.setBackgroundResource(R.drawable.app_wurao_dot);
                onlineTv.setText("勿扰 ");
                break;
        }
    }

    /**
     * The title whose key equals the selected position gets 20 sp white and every other registered
     * title 16 sp at 30% white; key 1 exists only when the intimacy tab was added.
     */
    private void checkMe(int position) {
        for (Map.Entry<Integer, TextView> entry : textViewMap.entrySet()) {
            if (entry.getKey() == position) {
                entry.getValue().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                entry.getValue().setTextColor(getResources().getColor(R.color.app_color_white));
            } else {
                entry.getValue().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                entry.getValue().setTextColor(getResources().getColor(R.color.app_color_white_30));
            }
        }
    }

    /**
     * Maps a page index to its title; it holds at most keys 0 and 1.
     */
    private  final Map<Integer ,TextView> textViewMap = new HashMap<>(8);
    private boolean isInited = false;

    /**
     * 0 means no resume has yet recorded a sync time.
     */
    private long lastSync = 0;
    @Override
    public void onResume() {
        // init needs the fragment's views, so it runs on the first resume, not at creation.
        if (!isInited) {
            isInited = true;
            init();
        }
        if (isInited) {
            // Any pending deleted-user id is cleared on each resume.
            if (UserOPT.DEL_USER_ID!=null){
                UserOPT.DEL_USER_ID=null;
            }
            TUser selfInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            if (selfInfo != null) {
                // lastSync is set on every resume, even when no query runs, so the 30 000 ms are
                // counted from the previous resume; e.g. a resume 20 s after the last one does not
                // query.
                if (lastSync == 0 || (System.currentTimeMillis() - lastSync) > 30000) {
                    initOnlineState(selfInfo.getUserId(), true);
                }
                lastSync = System.currentTimeMillis();
            }
        }
        // The shake restarts after the base class has handled the resume.
        super.onResume();
        startKfAnimation();
    }

    private int pageIndex;
    /**
     * Before init the position is only stored for init to apply; afterwards the pager jumps to it
     * at once without animation.
     */
    public void switchTo(int position) {
        if (!isInited) {
            pageIndex = position;
            return;
        }
        messageVP.setCurrentItem(position,false);
    }

    /**
     * Shows a popup with three actions; the top-right button opens it only in the intimacy layout.
     */
    public void clearAllMessage(View anchor) {
        MsgRmOptPopup reportSharePopup = new MsgRmOptPopup(getContext());
        reportSharePopup.setListener(new MsgRmOptPopup.MsgOptListener() {
            @Override
            public void deleteAll() {
                // Marks world messages read and deletes each custom C2C conversation that has a
                // user; entries without one are skipped. The popup closes at once without waiting
                // for these requests, and failures only show a toast.
                WorldLastMessageManager.getInstance().markAllReaded()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity())))
                        .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
                List<MoLiaoConversation> customConversations = MoLiaoRepository.getInstance().getCustomConversations();
                if(!CollectionUtils.isEmpty(customConversations)){
                    for(MoLiaoConversation conversation : customConversations){
                        if(conversation != null && conversation.getC2c() != null && conversation.getC2c().getUser() != null){
                            MoLiaoRepository.getInstance().deleteC2CConversation(conversation.getC2c().getUser().getUserId())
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
                // 全部标记为已读
                MoLiaoRepository.getInstance().markAllCustomConversationReaded();
                // Marks every custom conversation read, deletes nothing, then closes the popup.
                reportSharePopup.dismiss();
            }

            @Override
            public void onCancel() {
                reportSharePopup.dismiss();
            }

        });

        // The popup opens 20 px below the anchor's top-left corner in window coordinates; with no
        // anchor it uses the popup's default position.
        int offsetY = 20;
        int[] location = new int[2];
        if (anchor != null) {

            anchor.getLocationInWindow(location);

                reportSharePopup.showPopupWindow(location[0], location[1]+offsetY);

        } else {
            reportSharePopup.showPopupWindow();
        }
    }
}
