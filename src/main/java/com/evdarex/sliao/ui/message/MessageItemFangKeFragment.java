/*
 * Shows the visitors of the current user in one of two modes. On first resume, init binds the
 * views and builds a gesture detector that forwards left and right swipes to an outside listener.
 * It then reads the local self user. If gender is 0 or the user is VIP, visitors are paged into a
 * pull-to-refresh list. Otherwise a teaser panel shows the total visit count, up to three blurred
 * visitor avatars and a button to the VIP screen. Both loaders share mDisposable and call
 * cancelRequests first, so starting one load disposes the one still pending. Self-user change
 * events from the repository's event bus switch between the modes.
 */
package com.evdarex.sliao.ui.message;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.florent37.shapeofview.shapes.CircleView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.event.SelfUserInfoChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.InfoBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoVisitorListBean;
import com.evdarex.datacenter.repository.beans.UserAttributesInfoBean;
import com.evdarex.datacenter.utils.UserExtendInfoUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.view.able.MyGestureListener;
import com.evdarex.sliao.view.able.OnSwipeListener;
import com.evdarex.uikit.fragment.BaseFragment;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.SpanUtils;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.util.ViewUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageItemFangKeFragment extends BaseFragment {


    /**
     * Receives the swipes detected over the list and the teaser views; while it is null, detected
     * swipes are dropped.
     */
    private OnSwipeListener fasterOnSwipeListener;
    private  GestureDetector gestureDetector;
    /**
     * Reset in onDestroyView, so a recreated view runs init again on its first resume.
     */
    private boolean isInited = false;
    private CustomActionBar mActionbar;
    private ConstraintLayout emptyNanIN;
    private TextView explainTV,visitorTipTV,userNumTV;
    private Button confirmBTN;
    private LinearLayout userItemLL;
    private  SmartRefreshLayout mSrlRefresh;
    private RecyclerView mViolationRV;
    /**
     * The page size is also the threshold for "no more data": a page with fewer items ends paging.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Last page loaded successfully, starting at 1; it only advances in the success callback, so a
     * failed load-more asks for the same page again.
     */
    private int pageNo = 1;
    private BaseQuickAdapter<MoLiaoVisitorListBean.ItemBean, BaseViewHolder> mCoinDetailAdapter;
    /**
     * True while the paged list mode is active and false in teaser mode; onResume and
     * onSelfUserInfoChanged use it to avoid reloading a mode that is already shown.
     */
    private boolean showVisitors = false;

    /**
     * 当前请求的订阅集合
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_visitor_list;
    }


    @Override
    public void onResume() {
        // Views are set up on the first resume, not in onCreate. Later resumes in visitor mode call
        // autoRefresh, which goes through onRefresh and reloads page 1.
        if (!isInited) {
            isInited = true;
            init();
        } else if (showVisitors) {
            Log.d("访客","再次刷新~~");
            mSrlRefresh.autoRefresh();
        }
        super.onResume();
    }

    private void init() {
        // Must be created before initRv, which only attaches the list's touch listener when
        // gestureDetector is non-null; swapping the order would silently lose swipes on the list.
        gestureDetector=new GestureDetector(requireContext(),new MyGestureListener(new OnSwipeListener() {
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

        mActionbar = findViewById(R.id.actionbar);
        mSrlRefresh = findViewById(R.id.srl_refresh);
       mViolationRV = findViewById(R.id.rv_violation);
       emptyNanIN = findViewById(R.id.in_empty_nan);
        explainTV   =   findViewById(R.id.tv_explain);
        confirmBTN = findViewById(R.id.btn_confirm);
        userItemLL = findViewById(R.id.ll_user_item);
        userNumTV = findViewById(R.id.tv_user_num);
        visitorTipTV = findViewById(R.id.tv_visitor_tip);

        mActionbar.setStyle(getString(R.string.app_activity_user_visitor));
        mActionbar.setVisibility(View.GONE);
        // Explanation text is built from the prefix string, an inline VIP icon and the suffix
        // string.
        SpanUtils.with(explainTV).append(getString(R.string.app_activity_user_visitor_open_vip_prefix))
                .appendImage(R.mipmap.app_vip_center_open_icon_nan_vip)
                .append(getString(R.string.app_activity_user_visitor_open_vip_suffix)).create();

        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            RouterImpl.getInstance().toMyVipActivity(getActivity());
        });


        initRv();

        //获取本地的用户信息
        TUser selfUserInfoFromLocal = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // Without a local self user neither mode is loaded and the fragment is not registered for
        // user-change events, so the screen stays empty.
        if (selfUserInfoFromLocal == null) return;
        // Both containers stay hidden until a request succeeds; each success path makes its own
        // container visible.
        emptyNanIN.setVisibility(View.GONE);
        mSrlRefresh.setVisibility(View.GONE);
        //先判断性别以及会员获取不同的界面功能~~。。
        if (selfUserInfoFromLocal.getGender() == 0 || SelfRepository.getInstance().isSelfVip()) {
            showVisitors = true;
            //当前用户性别为男  或则 为会员时候 获取访问列表信息~~
            getVisitorList(pageNo);
        } else {
            showVisitors = false;
            //获取 足迹总访问人数  跟前三个用户信息~~
            getNotVipInfo();
        }

        //注册订阅者
        SelfRepository.getInstance().getEventBus().register(this);

    }


    /**
     * The swipe listener is passed through the setter on the instance, not through the fragment's
     * arguments.
     */
    public static MessageItemFangKeFragment newInstance(OnSwipeListener onSwipeListener) {
        MessageItemFangKeFragment imFragment =   new MessageItemFangKeFragment();
        imFragment.setFasterOnSwipeListener(onSwipeListener);
        return imFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    public OnSwipeListener getFasterOnSwipeListener() {
        return fasterOnSwipeListener;
    }

    public void setFasterOnSwipeListener(OnSwipeListener fasterOnSwipeListener) {
        this.fasterOnSwipeListener = fasterOnSwipeListener;
    }

    /**
     * Wires refresh and load-more to getVisitorList, and defines how each visitor row is bound.
     */
    private void initRv() {

        mSrlRefresh.setRefreshHeader(new ClassicsHeader(getContext()));
        mSrlRefresh.setRefreshFooter(new ClassicsFooter(getContext()));
       mSrlRefresh.setEnableAutoLoadMore(true);//开启自动加载功能（非必须）
       mSrlRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests the page after the last successful one; for example, after pages 1 and
                // 2 have loaded, pageNo is 2 and this asks for page 3.
                getVisitorList(pageNo + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the success callback replace the list instead of appending
                // to it.
                pageNo = 1;
                getVisitorList(pageNo);
            }
        });


        if (gestureDetector != null) {
            // The detector's result is returned as the consumed flag, so when it reports an event
            // as handled, the RecyclerView's own touch handling for that event is skipped.
            this.mViolationRV.setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));
        }

       mViolationRV.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));

        // Read once when the adapter is built; rows use this snapshot of the self user's gender
        // until the view is recreated.
        TUser selfInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();

        mCoinDetailAdapter = new BaseQuickAdapter<MoLiaoVisitorListBean.ItemBean, BaseViewHolder>(R.layout.app_item_visitor_user) {
            @Override
            protected void convert(BaseViewHolder holder, MoLiaoVisitorListBean.ItemBean bean) {

                ImageUtil.getInstance().loadAvatar(getContext(), bean.getUser().getPortrait(), (ImageView) holder.getView(R.id.iv_user_avatar),null);

               holder.setText(R.id.tv_user_name,bean.getUser().getNickName());

                //申明签名条目的扩充信息  城市、身高、职业
                StringBuffer userInfoBuffer = new StringBuffer();

                //只有当前用户为男才显示  城市
                if (selfInfo != null && selfInfo.getGender() == 0) {

                    if (bean.getExtendInfo() != null && bean.getExtendInfo().getCity() != null) {
                        userInfoBuffer.append(bean.getExtendInfo().getCity());
                    }

                }


                // Height needs both the extend info and a parsed attributes object with a height;
                // either missing skips it.
                TUserExtendInfo extendInfo = bean.getExtendInfo();
                //身高
                if (extendInfo != null) {
                    UserAttributesInfoBean attributes = UserExtendInfoUtil.resolveUserAttributes(extendInfo.getAttributes());
                    //获取扩展属性
                    if (attributes != null && attributes.getHeight() != null) {
                        if (!TextUtils.isEmpty(userInfoBuffer)) {
                            userInfoBuffer.append(" | ");
                        }
                        userInfoBuffer.append(attributes.getHeight().getName());
                    }
                }


                if (!TextUtils.isEmpty(bean.getUser().getJob())) {
                    if (!TextUtils.isEmpty(userInfoBuffer)) {
                        userInfoBuffer.append(" | ");
                    }
                    userInfoBuffer.append(bean.getUser().getJob());
                }
                holder.setText(R.id.tv_user_info,userInfoBuffer);

                //如果扩充信息为空  则将user_name与时间的距离调小~~~
                if (userInfoBuffer.length() == 0) {
                    ViewUtils.setViewMarginTopInDP(holder.getView(R.id.tv_user_name),24f);
                    ViewUtils.setViewMarginBottomInDP(holder.getView(R.id.tv_time),30f);
                } else {
                    ViewUtils.setViewMarginTopInDP(holder.getView(R.id.tv_user_name),16f);
                    ViewUtils.setViewMarginBottomInDP(holder.getView(R.id.tv_time),16f);
                }


                // The badges are hidden unless the user is certified or a real person,
                // respectively.
                holder.setGone(R.id.iv_is_authentication,!bean.getUser().getIsCertified());
                holder.setGone(R.id.iv_real_authentication,!bean.getUser().getIsRealPerson());
                // The last visit time is taken as epoch milliseconds and formatted to the minute.
                holder.setText(R.id.tv_time, TimeUtils.millis2String(bean.getLastVisitTime(),"yyyy-MM-dd HH:mm"));

                TextView tvVisitNum = holder.getView(R.id.tv_visit_num);
                // Only the visit count between the prefix and suffix strings gets the highlight
                // color.
                SpanUtils.with(tvVisitNum).append(getString(R.string.app_activity_user_visitor_visit_prefix))
                        .append(String.valueOf(bean.getVisitCount()))
                        .setForegroundColor(Color.parseColor("#F84F88"))
                        .append(getString(R.string.app_activity_user_visitor_visit_suffix))
                        .create();

            }
        };
       mViolationRV.setAdapter(mCoinDetailAdapter);

        mCoinDetailAdapter.setOnItemClickListener((adapter, view, position) -> {
            MoLiaoVisitorListBean.ItemBean item = mCoinDetailAdapter.getItem(position);
            RouterImpl.getInstance().toUserHomeActivity(getActivity(), item.getUser().getUserId());
        });

    }


    /**
     * 未成为会员 展示的内容 部分UI
     */
    private  void getNotVipInfo() {

        // Disposes any pending list or teaser request, so a late response from the other mode
        // cannot overwrite this one.
        cancelRequests();
        Single<InfoBean> visitInfo =  MoLiaoRepository.getInstance().getSelfVisitInfo();
        // Asks for page 1 with 3 items; only their portraits are used, as teaser avatars.
        Single<MoLiaoVisitorListBean> visitor =  MoLiaoRepository.getInstance().getVisitorList(1,3);

        // zip emits only when both requests succeed; if either fails the error is toasted and the
        // teaser panel stays hidden.
        mDisposable.add(Single.zip(visitInfo, visitor, (visitedInfo, visitorListBean) -> new Object[]{visitedInfo, visitorListBean})
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    InfoBean visitedInfo = (InfoBean)  result[0] ;
                    MoLiaoVisitorListBean visitorListBean = (MoLiaoVisitorListBean)  result[1] ;
                    // Clears the old avatars so that reloading, for example after a mode switch,
                    // does not stack them.
                    userItemLL.removeAllViews();
                    for (MoLiaoVisitorListBean.ItemBean item : visitorListBean.getItems()) {
                        userItemLL.addView(createUser(item.getUser().getPortrait()));
                    }
                    //前缀+访问总人数+后缀
                    TextView tvVisitorTip = visitorTipTV;
                    SpanUtils.with(tvVisitorTip).append(getString(R.string.app_activity_user_visitor_focus_prefix))
                            .append(String.valueOf(visitedInfo.getVisitedCount()))
                            .setForegroundColor(Color.parseColor("#A282F7"))
                            .append(getString(R.string.app_activity_user_visitor_focus_suffix))
                            .create();

                    // The total count is repeated as "+N" next to the avatars.
                    userNumTV.setText(I18nUtil.formatString("+%d",visitedInfo.getVisitedCount()));
                    emptyNanIN.setVisibility(View.VISIBLE);

                    // Routes touches on every teaser view to the detector, so swiping over the
                    // panel behaves like swiping over the list; the listeners are attached again
                    // on each success.
                    if (gestureDetector != null) {
                        emptyNanIN.setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));
                        explainTV.setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));
                        confirmBTN.setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));
                        userItemLL.setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));
                        userNumTV.setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));
                        visitorTipTV.setOnTouchListener((view, event) -> gestureDetector.onTouchEvent(event));
                    }

                }, CentralHub.getService(IToast.class)::toastThrowable));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in init.
        SelfRepository.getInstance().getEventBus().unregister(this);
        // With the flag and the page reset, the next view runs init and starts again from page 1.
        isInited = false;
        pageNo = 1;
    }

    /**
     * 获取用户的访问列表~~~~
     */
    private void getVisitorList(int page) {

        // Disposing the pending request still runs its doFinally, so refresh or load-more
        // indicators left by a cancelled request are closed.
        cancelRequests();

        mDisposable.add(MoLiaoRepository.getInstance()
                .getVisitorList(page, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(()->{
                    mSrlRefresh.finishRefresh();
                    mSrlRefresh.finishLoadMore();
                    // The empty placeholder is installed lazily, after the first response, so it
                    // does not show before any data has arrived.
                    if (mCoinDetailAdapter.getEmptyLayout() == null || mCoinDetailAdapter.getEmptyLayout().getChildCount() == 0) {
                        mCoinDetailAdapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(visitorListBean->{
                    // The page number is committed only here, after the page actually arrived.
                    pageNo = page;
                    // Page 1 replaces the whole list (refresh, first load or mode switch); any
                    // later page is appended.
                    if (page == 1) {
                        mCoinDetailAdapter.setList(visitorListBean.getItems());
                    } else {
                        mCoinDetailAdapter.addData(visitorListBean.getItems());
                    }
                 // A short page ends paging; for example, 10 items allow another load-more, while
                 // 7 items mark no more data.
                 mSrlRefresh.setNoMoreData(visitorListBean.getItems().size() >= PAGE_SIZE ? false:true);
                 // The list container is first revealed here, on the first successful page.
                 mSrlRefresh.setVisibility(View.VISIBLE);
                },CentralHub.getService(IToast.class)::toastThrowable));

    }

    /**
     * A disposed CompositeDisposable disposes anything added to it later, so it is replaced after
     * disposing; when it is empty, nothing is done.
     */
    private void cancelRequests() {
        if (mDisposable != null && mDisposable.size() > 0) {
            mDisposable.dispose();
            mDisposable = new CompositeDisposable();
        }
    }

    //创建用户头像

    private View createUser(String url){
        // Each avatar is a 53.67dp circular view with a 21dp end margin, holding a center-cropped
        // image loaded blurred through ImageUtil.
        CircleView circleView = new CircleView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SizeUtils.dp2px(53.67f),SizeUtils.dp2px(53.67f));
        params.setMarginEnd(SizeUtils.dp2px(21f));
        circleView.setLayoutParams(params);

        ImageView mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        ImageUtil.getInstance().loadImageBlur(getContext(), url,mImageView,8,8,null);
        circleView.addView(mImageView);

        return   circleView;
    }


    //通知通信监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        // The gender comes from the event, but VIP status is read from the repository.
        TUser data = event.getData();
        if (data == null) return;

        if (data.getGender() == 0 || SelfRepository.getInstance().isSelfVip()) {

            // Already in list mode: nothing is reloaded.
            if (showVisitors) return;

            showVisitors = true;
            //当前用户性别为男  或则 为会员时候 获取访问列表信息~~
            emptyNanIN.setVisibility(View.GONE);
            mSrlRefresh.setVisibility(View.GONE);

            // Starting from page 1 makes the list replace any rows left from before.
            pageNo = 1;
            getVisitorList(pageNo);
        } else {

            // Already in teaser mode: nothing is reloaded.
            if (!showVisitors) return;
            showVisitors = false;
            //获取 足迹总访问人数  跟前三个用户信息~~
            emptyNanIN.setVisibility(View.GONE);
            mSrlRefresh.setVisibility(View.GONE);
            getNotVipInfo();

        }


    }
}
