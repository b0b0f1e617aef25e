/*
 * Runs the home tab: a sticky-scrolling page whose header holds up to three list tabs (indices 0,
 * 1 and 2), a games banner, announcements and a task bar, with one HomeOnRecommendCityFragment
 * child per index shown or hidden in a shared container. Setup runs once, on first resume, through
 * init, which reads the local config to decide which tabs exist and which opens first, then wires
 * clicks, the greet and games subscriptions and, for gender 0 users, the task bar. Every tab
 * switch goes through showTable, from tab taps or from the swipe listener that the scroll view and
 * each child list report to, and reads the shared currentPosition and pages. Swipes past the
 * outermost present tab go to an outer listener. The fragment also listens to the box-game dialogs
 * and opens each follow-up dialog by tag.
 */
package com.evdarex.sliao.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoTaskListChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.NotEnoughMoneyManager;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.home.bean.HomeScreenBean;
import com.evdarex.sliao.ui.room.games.box.RoomBoxCreateDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxNoticeDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxOpenRecordDialog;
import com.evdarex.sliao.ui.room.model.beans.RoomBannerBean;
import com.evdarex.sliao.ui.room.model.beans.RoomGameBoxLogBean;
import com.evdarex.sliao.ui.widget.announcement.AnnouncementView;
import com.evdarex.sliao.ui.widget.announcement.SystemAnnouncementView;
import com.evdarex.sliao.util.TaskUtil;
import com.evdarex.sliao.view.StickyScrollView;
import com.evdarex.sliao.view.able.OnSwipeListener;
import com.evdarex.uikit.fragment.BaseFragment;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.util.ViewUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.internal.StringUtil;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HomeFragment extends BaseFragment implements RoomBoxDialog.RoomBoxDialogListener, RoomBoxCreateDialog.RoomBoxCreateDialogListener {
    private StickyScrollView scrollSSL;
    private ConstraintLayout titleCL;
    private TextView searchIBTN;

    private TextView recommendTV;
    private TextView sameCityTV;
    private View recommendVW;
    private View sameCityVW;

    private LinearLayout bottomTaskLL;
    private TextView bottomTaskTV;
    private TextView bottomTaskOperateTV;
    private ImageView bottomTaskCloseIV;

    private ImageButton rankIBTN;

    private TextView newUserTV;
    private View newUserVW;

    private int indexPage = 0;
    /**
     * Holds the index of the tab now shown. initFragment overwrites this starting value with
     * indexPage before any switch can happen, and showTable updates it after each switch.
     */
    private int currentPosition = 1;
    private ConstraintLayout videoMatchingCL;
    private ConstraintLayout vipCL;
    private ConstraintLayout greetCL;
    private GifImageView taskCenterGIF;

    /**
     * Caches the child list fragment for each tab index so that a switch can hide the old one and
     * show the new one without searching the child fragment manager again.
     */
    private final Map<Integer, HomeOnRecommendCityFragment> itemFragments = new HashMap<Integer, HomeOnRecommendCityFragment>(4);

    /**
     * Set on the first onResume so that init, which adds child fragments and subscriptions, runs
     * only once per fragment instance; refresh also checks it and does nothing before setup.
     */
    private boolean isInit = false;
    private ConstraintLayout homeCl;
    private static final int sameCityIndex = 2;
    private static final int newUserIndex = 1;
    private static final int recommendIndex = 0;
    /**
     * Order in which initFragment creates child fragments. All three are created whatever the
     * config says, so getFragment can find a fragment for any index that a swipe or tap produces.
     */
    private static final int[] fragmentsIndexArr = {newUserIndex, recommendIndex, sameCityIndex};

    /**
     * Tab indices enabled by the config's "home" list. The swipe logic and the tab visibility both
     * depend on membership in this set.
     */
    private final Set<Integer> pages = new HashSet<>();
    private AnnouncementView noticeACV;
    private SystemAnnouncementView noticeSACV;
    private HomeScreenBean searchInfo;
    private Banner<RoomBannerBean, BannerImageAdapter<RoomBannerBean>> gamesBN;
    private CircleIndicator circleIndicator;
    /**
     * Time in milliseconds of the last onPause, or 0 once a resume has consumed it. onResume
     * compares it against the clock to decide whether to reload the current list.
     */
    private long userLeaveLastTime;

    /**
     * The prefix is the class name, so these dialog tags are unlikely to clash with other tags in
     * the activity's fragment manager, which all of them share.
     */
    private static final String FRAGMENT_TAG_PREFIX = HomeFragment.class.getName() + "_";
    private static final String FRAGMENT_TAG_BOX = FRAGMENT_TAG_PREFIX + "box";
    private static final String FRAGMENT_TAG_BOX_CREATE = FRAGMENT_TAG_PREFIX + "box_create";
    private static final String FRAGMENT_TAG_BOX_RECORD = FRAGMENT_TAG_PREFIX + "box_record";
    private static final String FRAGMENT_TAG_BOX_NOTICE = FRAGMENT_TAG_PREFIX + "box_notice";

    /**
     * Outer listener that receives a swipe when the current tab is already the last one in that
     * direction, so the gesture can move beyond this fragment.
     */
    private OnSwipeListener fasterOnSwipeListener;
    /**
     * Shared by the sticky scroll view and every child list (getFragment attaches it). It maps
     * horizontal swipes onto the present tabs, ordered recommend (0), same city (2), new user (1).
     */
    private final OnSwipeListener myOnSwipeListener = new OnSwipeListener() {
        @Override
        public void onSwipeRight() {
            Set<Integer> pages = HomeFragment.this.pages;
            // next is the leftmost present tab, checked as recommend, then same city, then new
            // user. If the current tab is already that one, nothing lies further right, so the
            // swipe goes outward. Example: pages {0,2} with tab 0 shown gives next = 0, so the
            // outer listener gets the swipe.
            int next = pages.contains(recommendIndex) ? recommendIndex : (pages.contains(sameCityIndex) ? sameCityIndex : newUserIndex);
            if (currentPosition == next) {
                if (fasterOnSwipeListener != null) {
                    fasterOnSwipeListener.onSwipeRight();
                }
            } else if (currentPosition == 1) {
                if (pages.contains(sameCityIndex)) {
                    showTable(sameCityIndex);
                } else if (pages.contains(recommendIndex)) {
                    showTable(recommendIndex);
                }
            } else if (currentPosition == sameCityIndex && pages.contains(recommendIndex)) {
                showTable(recommendIndex);
            }
        }

        @Override
        public void onSwipeLeft() {
            Set<Integer> pages = HomeFragment.this.pages;
            // Mirror of onSwipeRight. next is the rightmost present tab, checked as new user, then
            // same city, then recommend, and a swipe at that tab goes to the outer listener.
            int next = pages.contains(newUserIndex) ? newUserIndex : (pages.contains(sameCityIndex) ? sameCityIndex : recommendIndex);
            if (currentPosition == next) {
                if (fasterOnSwipeListener != null) {
                    fasterOnSwipeListener.onSwipeLeft();
                }
            } else if (currentPosition == recommendIndex) {
                if (pages.contains(sameCityIndex)) {
                    showTable(sameCityIndex);
                } else if (pages.contains(newUserIndex)) {
                    showTable(newUserIndex);
                }
            } else if (currentPosition == sameCityIndex && pages.contains(newUserIndex)) {
                showTable(newUserIndex);
            }
        }
    };
    private boolean firstGetLocation = true;

    /**
     * The outer swipe listener must be set before the fragment is used, because the edge swipes in
     * myOnSwipeListener forward to it.
     */
    public static HomeFragment newInstance(OnSwipeListener onSwipeListener) {
        HomeFragment fragment = new HomeFragment();
        fragment.setFasterOnSwipeListener(onSwipeListener);
        return fragment;
    }

    @Override
    protected View getStatusBar() {
        return findViewById(R.id.vw_status);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoMatchingCL = findViewById(R.id.cl_video_matching);
        vipCL = findViewById(R.id.cl_vip);
        greetCL = findViewById(R.id.cl_greet);
        homeCl = findViewById(R.id.home_pl);
        titleCL = findViewById(R.id.cl_title);
        TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        //性别为0时隐藏打招呼、视频匹配和VIP入口
        if (user != null && user.getGender() == 0) {
            greetCL.setVisibility(View.GONE);
            videoMatchingCL.setVisibility(View.GONE);
            vipCL.setVisibility(View.GONE);
        } else {
            greetCL.setVisibility(View.GONE);
            videoMatchingCL.setVisibility(View.VISIBLE);
            vipCL.setVisibility(View.VISIBLE);
        }
        GifImageView imageView = findViewById(R.id.giv_greet);
        //停止gif并停在第一帧
        if (imageView.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) imageView.getDrawable()).stop();
            ((GifDrawable) imageView.getDrawable()).seekToFrame(0);
        }
    }


    /**
     * One-time setup, called from the first onResume. It binds views, sets the scroll layout,
     * wires navigation clicks, starts the config-driven subscriptions and builds the tabs through
     * initFragment. It must run after the view exists, because every step reads views by id.
     */
    private void init() {
        setStatusBarDark(true);
        scrollSSL = findViewById(R.id.ssl_scroll);
        titleCL = findViewById(R.id.cl_title);
        recommendTV = findViewById(R.id.tv_recommend);
        sameCityTV = findViewById(R.id.tv_same_city);
        recommendVW = findViewById(R.id.vw_recommend);
        sameCityVW = findViewById(R.id.vw_same_city);
        newUserTV = findViewById(R.id.tv_new_user);
        newUserVW = findViewById(R.id.vw_new_user);
        bottomTaskLL = findViewById(R.id.ll_bottom_task);
        bottomTaskTV = findViewById(R.id.tv_bottom_task);
        bottomTaskOperateTV = findViewById(R.id.tv_bottom_task_operate);
        bottomTaskCloseIV = findViewById(R.id.iv_bottom_task_close);
        rankIBTN = findViewById(R.id.ibtn_rank);
        searchIBTN = findViewById(R.id.ibtn_search);
        taskCenterGIF = findViewById(R.id.gif_task_center);
        noticeSACV = findViewById(R.id.sacv_notice);
        noticeACV = findViewById(R.id.acv_notice);
        gamesBN = findViewById(R.id.bn_games);
        circleIndicator = findViewById(R.id.circle_indicator);
        //一些位置的初始化
        scrollSSL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollSSL.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //将满足条件的数值传递进StickyScrollView中
                scrollSSL.setHeaderHeight(titleCL.getTop());
                //调整fl_fragment_content布局中的高度
                ViewUtils.setViewHeight(findViewById(R.id.fl_fragment_content), scrollSSL.getHeight() - titleCL.getHeight());
            }
        });
        scrollSSL.setOnSwipeListener(myOnSwipeListener);

        TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        searchInfo = new HomeScreenBean();
        // The default screen filter targets the other gender: a user with gender 0 gets filter
        // gender 1, and every other user, or a missing user, gets 0. The search button passes this
        // bean on, and onActivityResult replaces it.
        searchInfo.setUserGender(user != null && user.getGender() == 0 ? 1 : 0);

        taskCenterGIF.setOnClickListener((ThrottleClickListener) view ->
                RouterImpl.getInstance().toUserTaskActivity(requireActivity()));
        rankIBTN.setOnClickListener((ThrottleClickListener) view -> RouterImpl.getInstance().toHomeRankList(requireActivity(), 0));
        searchIBTN.setOnClickListener((ThrottleClickListener) view -> RouterImpl.getInstance().toRoomUserScreenActivity(requireActivity(), ACTIVITY_USER_SCREEN, searchInfo));
        vipCL.setOnClickListener((ThrottleClickListener) view -> RouterImpl.getInstance().toMyVipActivity(requireActivity()));
        videoMatchingCL.setOnClickListener((ThrottleClickListener) view -> RouterImpl.getInstance().toVideoMatchActivity(requireActivity(), true));
        //是否显示打招呼功能
        if (user != null && user.getGender() == 0) {
            greetCL.setVisibility(View.GONE);
            MoLiaoRepository.getInstance().getIsOpenGreet()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(HomeFragment.this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(aBoolean -> {
                        // When greeting is closed, the 99 dp that the greet entry takes up is
                        // removed from the title's top margin, pulling the tabs up. Any other
                        // reply, including null, shows the entry and hands it to AutoGreetHelper.
                        if (Boolean.FALSE.equals(aBoolean)) {
                            greetCL.setVisibility(View.GONE);
                            //减少布局高度
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleCL.getLayoutParams();
                            layoutParams.topMargin -= SizeUtils.dp2px(99);
                            titleCL.setLayoutParams(layoutParams);
                        } else {
                            greetCL.setVisibility(View.VISIBLE);
                            new AutoGreetHelper(this,greetCL);
                        }
                    }, CentralHub.getService(IToast.class)::toastThrowable);
        }

        // This must run before the tab click listeners fire and before any swipe, because it fills
        // pages, itemFragments and currentPosition.
        initFragment();

        recommendTV.setOnClickListener((ThrottleClickListener) view -> showTable(recommendIndex));
        sameCityTV.setOnClickListener((ThrottleClickListener) view -> showTable(sameCityIndex));
        newUserTV.setOnClickListener((ThrottleClickListener) view -> showTable(newUserIndex));

        MoLiaoRepository.getInstance().getConfigPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(HomeFragment.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(config -> {
                    // The games banner appears only when the config is present and its smash flag
                    // is exactly TRUE. A null flag or null config hides the banner.
                    boolean enableGames = config != null && Boolean.TRUE.equals(config.getSmash());
                    if (enableGames) {
                        gamesBN.setVisibility(View.VISIBLE);
                        gamesBN.setAdapter(new BannerImageAdapter<RoomBannerBean>(RoomBannerBean.getBannerData()) {
                                    @Override
                                    public void onBindView(BannerImageHolder holder, RoomBannerBean data, int position, int size) {
                                        holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        ImageUtil.getInstance().loadImageLocal(holder.imageView.getContext(), data.getImageRes(), holder.imageView, null);
                                    }
                                }, true).addBannerLifecycleObserver(this)
                                .setOrientation(0)
                                .setIndicator(circleIndicator, false)
                                .setIndicatorNormalColor(Color.parseColor("#80FFFFFF"))
                                .setIndicatorSelectedColor(Color.parseColor("#FFFFFFFF"))
                                .setIndicatorWidth(SizeUtils.dp2px(4), SizeUtils.dp2px(4));
                        // Banner clicks are routed by slide position: 0 opens the golden-egg
                        // screen and 1 opens the box dialog. Any other position does nothing.
                        gamesBN.setOnBannerListener((data, position) -> {
                            switch (position) {
                                case 0://开蛋
                                    RouterImpl.getInstance().toRoomGoldenEgg(requireActivity(), false);
                                    break;
                                case 1://开盲盒
                                    showBoxDialog();
                                    break;
                            }
                        });
                    } else {
                        gamesBN.setVisibility(View.GONE);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);

        bottomTaskOperateTV.setOnClickListener((ThrottleClickListener) view->RouterImpl.getInstance().toUserTaskActivity(requireActivity()));
        // The task bar and its event-bus subscription exist only for gender 0 users. The bar is
        // filled once from the cached task list, then kept current by onMoLiaoTaskListChanged
        // until it is closed or the view is destroyed.
        if(user != null && user.getGender() == 0) {
            bottomTaskLL.setVisibility(View.VISIBLE);
            bottomTaskCloseIV.setOnClickListener((ThrottleClickListener) view->closeBottomTask());
            updateBottomTask(MoLiaoRepository.getInstance().getTaskList());
            MoLiaoRepository.getInstance().getEventBus().register(this);
        } else {
            bottomTaskLL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Setup runs before super.onResume, so the views that the code below uses (noticeSACV,
        // noticeACV) are bound on the first resume.
        if (!isInit) {
            isInit = true;
            init();
        }

        super.onResume();
        noticeSACV.active();
        noticeACV.active();

        // The current list reloads only if the user was away more than 10 s (10 * 1000 ms).
        // Example: paused at t and resumed at t + 15000 triggers a refresh, while t + 8000 does
        // not. Resetting to 0 keeps a later resume from refreshing again until the next pause.
        if (userLeaveLastTime > 0 && (System.currentTimeMillis() - userLeaveLastTime) > 10 * 1000) {
            getFragment(currentPosition).refresh();
            userLeaveLastTime = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        noticeSACV.deactive();
        noticeACV.deactive();
        userLeaveLastTime = System.currentTimeMillis();
        // Pauses every HomeOnRecommendCityFragment found in the activity's own fragment manager,
        // as opposed to this fragment's child manager.
        for (Fragment fragment : requireActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeOnRecommendCityFragment) {
                fragment.onPause();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in init. closeBottomTask may already have unregistered this
        // fragment.
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying a HomeScreenBean under USER_SCREEN changes the filter. A
        // cancelled result or missing data leaves the current filter as it is.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == ACTIVITY_USER_SCREEN) {
            if (null != data) {
                HomeScreenBean searchInfo = data.getParcelableExtra(RoomUserScreenActivity.USER_SCREEN);
                if (searchInfo != null){
                    for (Fragment fragment : getChildFragmentManager().getFragments()){
                        if (fragment instanceof HomeOnRecommendCityFragment){
                            // The new filter is kept so that the next search launch starts from
                            // it, and it is pushed to every child list so that all tabs, not just
                            // the visible one, use it.
                            this.searchInfo = searchInfo;
                            ((HomeOnRecommendCityFragment) fragment).setScreen(searchInfo);
                        }
                    }
                }
            }

        }
    }

    public static final int ACTIVITY_USER_SCREEN = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_home;
    }

    public void refresh() {
        // Before init has run there are no child fragments to refresh, so the call is ignored.
        if (!isInit) return;
        this.getFragment(this.currentPosition).refresh();
    }

    /**
     * Builds the tabs from the config. "home" is a comma list of tab indices, for example "0,2"
     * gives pages {0,2}. Blank entries are skipped, non-numeric entries are logged and dropped,
     * and a null or empty value falls back to "0".
     */
    private void initFragment() {
        ConfigBean config = MoLiaoRepository.getInstance().getConfigFromLocal();
        String home = config.getHome();
        home = (home == null || home.isEmpty()) ? "0" : home;
        String[] strings = home.split(",");
        for (String string : strings) {
            if (StringUtil.isBlank(string)) {
                continue;
            }
            try {
                pages.add(Integer.parseInt(string));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        boolean hasSameCity = pages.contains(sameCityIndex);
        boolean hasNewUser = pages.contains(newUserIndex);
        boolean hasRecommend = pages.contains(recommendIndex);

        // Shows or hides each tab label according to pages. The underline views start hidden or
        // invisible, and initTW then shows the one for the starting tab.
        if (hasSameCity) {
            sameCityTV.setVisibility(View.VISIBLE);
        } else {
            sameCityTV.setVisibility(View.GONE);
        }
        sameCityVW.setVisibility(View.INVISIBLE);

        if (hasNewUser) {
            newUserTV.setVisibility(View.VISIBLE);
            newUserVW.setVisibility(View.INVISIBLE);
        } else {
            newUserTV.setVisibility(View.GONE);
            newUserVW.setVisibility(View.GONE);
        }

        if (hasRecommend) {
            recommendTV.setVisibility(View.VISIBLE);
        } else {
            recommendTV.setVisibility(View.GONE);
            recommendVW.setVisibility(View.GONE);
        }

        // The starting tab is the config's homeIndex if that tab is enabled. Otherwise it is
        // whichever element the HashSet's iterator yields first. With no homeIndex, indexPage
        // keeps its current value, 0 on first use.
        if (config.getHomeIndex() != null) {
            if (pages.contains(config.getHomeIndex())) {
                indexPage = config.getHomeIndex();
            } else {
                indexPage = new ArrayList<>(pages).get(0);
            }
        }

        TextView aTV = recommendTV;
        View aVW = recommendVW;

        // The starting tab label is colored here and sized by initColorAndSize. The other labels
        // keep the layout's own styling until the first showTable call.
        switch (indexPage) {
            case 0:
                aTV = recommendTV;
                aVW = recommendVW;
                aTV.setTextColor(Color.parseColor("#262533"));
                break;
            case 1:
                aTV = newUserTV;
                aVW = newUserVW;
                aTV.setTextColor(Color.parseColor("#262533"));
                break;
            case 2:
                aTV = sameCityTV;
                aVW = sameCityVW;
                aTV.setTextColor(Color.parseColor("#262533"));
                break;
        }

        initColorAndSize(aTV);
        initTW(aVW);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Reuses a child already registered under its tag, for example one the child manager
        // restored, and creates it otherwise. Every child is hidden first, so exactly one, the
        // starting tab's, is shown after the commit.
        for (int position : fragmentsIndexArr) {
            HomeOnRecommendCityFragment fragment = (HomeOnRecommendCityFragment) getChildFragmentManager().findFragmentByTag("HomeOnRecommendCityFragment" + position);
            if (fragment == null) {
                fragment = HomeOnRecommendCityFragment.newInstance(position);
                fragmentTransaction.add(R.id.fl_fragment_content, fragment, "HomeOnRecommendCityFragment" + position);
            }
            fragmentTransaction.hide(fragment);
            itemFragments.put(position, fragment);
        }
        fragmentTransaction.show(getFragment(indexPage));
        fragmentTransaction.commit();

        // Set only after the starting child is shown, because showTable hides the child at
        // currentPosition.
        currentPosition = indexPage;
    }

    private void initTW(View vw) {
        if (vw != null) {
            vw.setVisibility(View.VISIBLE);
        }
    }

    private void initColorAndSize(TextView textView) {
        if (null == textView) return;
        textView.setTextColor(Color.parseColor("#262533"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
    }

    /**
     * Returns the child list for a tab index. If the map has no entry and no child carries its
     * tag, a new one is created, added under the tag "HomeOnRecommendCityFragment" plus the index,
     * and cached. The swipe listener is attached when missing, so swipes inside the list reach
     * myOnSwipeListener.
     */
    private HomeOnRecommendCityFragment getFragment(Integer position) {
        HomeOnRecommendCityFragment fragment = this.itemFragments.get(position);
        if (fragment == null) {
            Fragment fragment1 = getChildFragmentManager().findFragmentByTag("HomeOnRecommendCityFragment" + position);
            if (fragment1 == null) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragment = HomeOnRecommendCityFragment.newInstance(position);
                fragmentTransaction.add(R.id.fl_fragment_content, fragment, "HomeOnRecommendCityFragment" + position);
                this.itemFragments.put(position, fragment);
            }
        }

        fragment = this.itemFragments.get(position);
        if (fragment != null && fragment.getOnSwipeListener() == null) {
            fragment.setOnSwipeListener(myOnSwipeListener);
        }
        return fragment;
    }

    public void setFasterOnSwipeListener(OnSwipeListener fasterOnSwipeListener) {
        this.fasterOnSwipeListener = fasterOnSwipeListener;
    }

    /**
     * Switches tabs by restyling all three labels and then swapping the visible child. The chosen
     * label gets the full color at 18 dip with its underline visible. The others get the same
     * color with a partial alpha at 16 dip, with underlines invisible.
     */
    private void showTable(int position){
        switch (position){
            case recommendIndex:
                recommendTV.setTextColor(Color.parseColor("#262533"));
                recommendTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                recommendVW.setVisibility(View.VISIBLE);
                sameCityTV.setTextColor(Color.parseColor("#B3262533"));
                sameCityTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                sameCityVW.setVisibility(View.INVISIBLE);
                newUserTV.setTextColor(Color.parseColor("#B3262533"));
                newUserTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                newUserVW.setVisibility(View.INVISIBLE);
                break;
            case newUserIndex:
                recommendTV.setTextColor(Color.parseColor("#B3262533"));
                recommendTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                recommendVW.setVisibility(View.INVISIBLE);
                sameCityTV.setTextColor(Color.parseColor("#B3262533"));
                sameCityTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                sameCityVW.setVisibility(View.INVISIBLE);
                newUserTV.setTextColor(Color.parseColor("#262533"));
                newUserTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                newUserVW.setVisibility(View.VISIBLE);
                break;
            case sameCityIndex:
                recommendTV.setTextColor(Color.parseColor("#B3262533"));
                recommendTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                recommendVW.setVisibility(View.INVISIBLE);
                sameCityTV.setTextColor(Color.parseColor("#262533"));
                sameCityTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                sameCityVW.setVisibility(View.VISIBLE);
                newUserTV.setTextColor(Color.parseColor("#B3262533"));
                newUserTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                newUserVW.setVisibility(View.INVISIBLE);
                //开始获取当前定位
                if (firstGetLocation) {
                    SelfRepository.getInstance().startCollectLocation(requireActivity());
                    firstGetLocation = false;
                }
                break;
        }

        // The old child is hidden using the previous currentPosition, so currentPosition must be
        // updated only after this transaction. commitAllowingStateLoss lets a switch that arrives
        // after state saving go through instead of throwing.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.hide(getFragment(this.currentPosition));
        fragmentTransaction.show(getFragment(position));
        fragmentTransaction.commitAllowingStateLoss();
        currentPosition = position;
    }

    /**
     * 更新底部任务框
     */
    private void updateBottomTask(MoLiaoTaskInfoBean data) {
        // The bar is made visible first because an earlier call may have hidden it, and a
        // task-list event can bring it back.
        bottomTaskLL.setVisibility(View.VISIBLE);
        // Message priority: pending one-time tasks come first, then daily tasks, then weekly
        // tasks. When all of them are done, the bar is hidden at the end.
        if(!data.getOnce().isEmpty()) {
            bottomTaskTV.setText(R.string.app_home_bottom_task_content_once);
            bottomTaskOperateTV.setText(R.string.app_home_bottom_task_operate_receive);
            return;
        }
        boolean dailyCompleted = TaskUtil.isAllDailyTaskCompleted(data);
        boolean weeklyCompleted = TaskUtil.isAllWeeklyTaskCompleted(data);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(CommonRepository.getInstance().getServerTime());
        // Weekday is judged from the server time: Saturday and Sunday count as weekend and every
        // other day as a weekday.
        boolean isWeekday = (calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY)?false:(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)?false:true;
        // Daily tasks are shown when they are unfinished and either it is a weekday or the weekly
        // tasks are done. Example: on a Saturday with both daily and weekly tasks unfinished, this
        // branch is skipped and the weekly message is shown instead.
        if(!dailyCompleted && (isWeekday || weeklyCompleted)) {//工作日或周任务已完成时显示日任务
            Pair<Double, Double> pair = TaskUtil.getDailyRewardRMBNum(data);
            // The pair holds the diamond amount, truncated to an int, and an RMB amount formatted
            // with two decimals. Both are filled into the daily text.
            int rewardDiamond = pair.first.intValue();
            String rewardRMB = com.evdarex.core.utils.StringUtil.formatString(pair.second, 2);
            String text = I18nUtil.formatString(getString(R.string.app_home_bottom_task_content_daily),
                    rewardDiamond,
                    rewardRMB);
            bottomTaskTV.setText(text);
            bottomTaskOperateTV.setText(R.string.app_home_bottom_task_operate_receive);
            return;
        }
        if(!weeklyCompleted) {
            double rewardRMBNum = TaskUtil.getWeeklyRewardRMBNum(data);
            // The weekly reward number is truncated to an int for the text, for example 12.9
            // becomes 12.
            int rewardDiamond = (int) rewardRMBNum;
            int completeNum;
            int total;
            // With several weekly items, total is the item count and the first number counts the
            // items whose state is not STATE_RECEIVED. With a single item, its own completeValue
            // and target are used, each truncated to an int.
            if (data.getWeekly().size() > 1) {
                completeNum = 0;
                total = data.getWeekly().size();
                for (MoLiaoTaskInfoBean.ItemBean item : data.getWeekly()) {
                    if (item.getState() != MoLiaoTaskInfoBean.STATE_RECEIVED) {
                        completeNum++;
                    }
                }
            } else {
                MoLiaoTaskInfoBean.ItemBean itemBean = data.getWeekly().get(0);
                completeNum = (int) itemBean.getCompleteValue();
                total = (int) itemBean.getTarget();
            }

            String text = I18nUtil.formatString(getString(R.string.app_home_bottom_task_content_weekly),
                    rewardDiamond,
                    completeNum,
                    total);
            bottomTaskTV.setText(text);
            bottomTaskOperateTV.setText(R.string.app_home_bottom_task_operate_detail);
            return;
        }
        bottomTaskLL.setVisibility(View.GONE);
    }

    /**
     * Closing the bar also stops listening for task-list events, so later events cannot make it
     * visible again during this view's life.
     */
    private void closeBottomTask() {
        bottomTaskLL.setVisibility(View.GONE);
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * The box dialog lives in the activity's fragment manager and is shown only if no fragment
     * with its tag exists. showNow commits at once, so a quick second tap finds the tag and does
     * not open a duplicate.
     */
    private void showBoxDialog() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_BOX);
        if (fragment == null) {
            RoomBoxDialog.newInstance(false)
                    .showNow(requireActivity().getSupportFragmentManager(), FRAGMENT_TAG_BOX);
        }
    }

    @Override
    public void roomBoxDialogCreate() {
        showBoxCreateDialog();
    }

    @Override
    public void roomBoxDialogRecord(RoomGameBoxLogBean data) {
        showBoxRecordDialog(data);
    }

    @Override
    public void roomBoxDialogNotice() {
        showBoxNoticeDialog();
    }

    @Override
    public void roomBoxDialogNotEnoughMoney() {
        NotEnoughMoneyManager.getInstance().onNotEnoughMoneyWithUserId(null);
    }

    private void showBoxCreateDialog() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_BOX_CREATE);
        if (fragment == null) {
            RoomBoxCreateDialog.newInstance(false)
                    .showNow(requireActivity().getSupportFragmentManager(), FRAGMENT_TAG_BOX_CREATE);
        }
    }

    @Override
    public void roomBoxCreateDialogSuccess() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        RoomBoxDialog dialog = (RoomBoxDialog) fragmentManager.findFragmentByTag(FRAGMENT_TAG_BOX);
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

    /**
     * The record dialog opens with the log entry it was given, but only if a record dialog is not
     * already showing.
     */
    private void showBoxRecordDialog(RoomGameBoxLogBean data) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_BOX_RECORD);
        if (fragment == null) {
            RoomBoxOpenRecordDialog.newInstance(data)
                    .showNow(requireActivity().getSupportFragmentManager(), FRAGMENT_TAG_BOX_RECORD);
        }
    }

    /**
     * Shared by the box dialog and the create dialog, so the tag check keeps both of them from
     * stacking two notice dialogs.
     */
    private void showBoxNoticeDialog() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG_BOX_NOTICE);
        if (fragment == null) {
            RoomBoxNoticeDialog.newInstance()
                    .showNow(requireActivity().getSupportFragmentManager(), FRAGMENT_TAG_BOX_NOTICE);
        }
    }

    /**
     * Delivered on the main thread because it updates views. It only receives events while this
     * fragment is registered, which init does for gender 0 users.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoTaskListChanged(MoLiaoTaskListChangedEvent event) {
        updateBottomTask(event.getData());
    }
}
