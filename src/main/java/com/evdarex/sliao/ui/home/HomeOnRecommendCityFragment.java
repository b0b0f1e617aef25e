/*
 * Shows a paged, pull-to-refresh list of user cards for one of three home tabs, chosen by the flag
 * argument. Each tab's loader saves its filters and requests a page. The result goes through
 * setUserAdapter, which replaces the list on page 1 (putting a home-task row at index 9) or
 * appends users not already shown. After a page-1 load or a scroll that comes to rest, one visible
 * card that can receive a heartbeat is marked to show a heart. A single MediaPlayer plays voice
 * clips from the cards. init runs on the first onResume of each view, and its event-bus
 * registration is undone in onDestroyView.
 */
package com.evdarex.sliao.ui.home;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ResourceUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.constants.UserOPT;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoHomeTaskChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListBean.TaskBean.TaskInfoBean;
import com.evdarex.datacenter.manager.task.MoLiaoHomeTaskInfo;
import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoExtendUserBean;
import com.evdarex.datacenter.repository.beans.MoLiaoUserVideoInfoBean;
import com.evdarex.datacenter.repository.beans.UserAttributesInfoBean;
import com.evdarex.datacenter.utils.UserExtendInfoUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.effect.EffectHelper;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.common.model.VideoPlayerBean;
import com.evdarex.sliao.ui.home.adapter.MultipleItemQuickAdapter;
import com.evdarex.sliao.ui.home.bean.HomeScreenBean;
import com.evdarex.sliao.ui.home.bean.QuickMultipleEntity;
import com.evdarex.sliao.view.able.MyGestureListener;
import com.evdarex.sliao.view.able.OnSwipeListener;
import com.evdarex.uikit.fragment.BaseFragment;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.SpanUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Horizontal swipes on the list are passed on to whatever OnSwipeListener the host sets; the three
 * loaders share the refresh layout, the adapter and the saved filter fields.
 */
public class HomeOnRecommendCityFragment extends BaseFragment {

    /**
     * Tab indices compared against flag in every switch; a flag outside 0..2 makes refresh, load
     * more and setScreen request nothing.
     */
    public static final int recommendIndex = 0; //首页推荐
    public static final int newUserIndex = 1;   //新人驾到
    public static final int sameCityIndex = 2;  //同城推荐

    /**
     * Bundle key under which newInstance stores the tab index that onCreate reads back.
     */
    private static final String EXT_FLAG = "flag";
    private int flag;   //判断是哪个页面
    /**
     * Used both as the request size and as the end-of-data test: a page with fewer than 20 users
     * turns load more off.
     */
    private final int PAGESIZE = 20;
    /**
     * Number of the last page shown; only setUserAdapter sets it from a delivered page, while
     * refresh and setScreen reset it to 1 before they request.
     */
    private int pageNo = 1;

    private RecyclerView userRV;
    private SmartRefreshLayout refreshSRL;
    private MultipleItemQuickAdapter userAdapter;
    private OnSwipeListener myOnSwipeListener;

    /**
     * Filters from the most recent loader call, reused unchanged by pull-to-refresh and load more,
     * so filters given to setScreen stay in force for later pages; null values are passed to the
     * repository as they are.
     */
    private Boolean isCertified = null;
    private Boolean isRealPerson = null; // true 真人， false 娃娃
    private Integer minAge = null;//起始年龄
    private Integer maxAge = null;//结束年龄
    private String province = null;//省份
    private String city = null;//城市

    /**
     * Adapter index of the row whose heart flag was last set, or null when none is tracked; a
     * page-1 load resets it to null.
     */
    private Integer nowAnimationPosition;//正在播放动画的postion

    /**
     * Built once and kept for the fragment's lifetime, so a re-created view reuses the same
     * detector.
     */
    private GestureDetector gestureDetector = null;

    /**
     * Must be used to create the fragment, because onCreate calls requireArguments, which throws
     * when no arguments were set.
     */
    public static HomeOnRecommendCityFragment newInstance(int flag) {
        final HomeOnRecommendCityFragment ins = new HomeOnRecommendCityFragment();

        final Bundle args = new Bundle();
        args.putInt(EXT_FLAG, flag);
        ins.setArguments(args);

        return ins;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_recommend_city;
    }

    @Override
    protected View getStatusBar() {
        return null;
    }

    @Override
    protected boolean isAttachToRoot(ViewGroup container) {
        return false;
    }

    /**
     * The tab index is fixed for the fragment's lifetime and chooses which repository call every
     * loader path makes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = requireArguments().getInt(EXT_FLAG);
    }


    /**
     * Can be set at any time, since the inner listener reads this field each time a swipe is
     * reported.
     */
    public void setOnSwipeListener(OnSwipeListener listener) {
        this.myOnSwipeListener = listener;
    }

    /**
     * Sets up the view for one view lifetime, in this order: touch handling, refresh layout,
     * adapter and click handlers, scroll listener, then autoRefresh (which needs the adapter
     * already attached) and finally event-bus registration, which onDestroyView undoes.
     */
    private void init() {
        userRV = findViewById(R.id.rv_user);
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(requireContext(), new MyGestureListener(listener));
        }
        // The detector's return value becomes the listener's return value, so any event it reports
        // as handled does not reach the RecyclerView's own touch handling.
        userRV.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        refreshSRL = findViewById(R.id.srl_refresh);
        refreshSRL.setDragRate(0.9f);
        refreshSRL.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshSRL.setRefreshFooter(new ClassicsFooter(requireContext()));

        // The request uses the page after pageNo with the filters stored by the last query.
        // pageNo advances only once that page arrives.
        refreshSRL.setOnLoadMoreListener(refreshLayout -> {
            int nextPage = pageNo + 1;

            switch (flag) {
                case recommendIndex:
                    getUserRecommendData(isCertified, minAge, maxAge, province, city, nextPage, isRealPerson);
                    break;
                case newUserIndex:
                    getNewUserNearby(isCertified, minAge, maxAge, province, city, nextPage, isRealPerson);
                    break;
                case sameCityIndex:
                    getUserNearby(isCertified, minAge, maxAge, province, city, nextPage, isRealPerson);
                    break;

            }
        });
        // Pull-to-refresh always reloads page 1 with the saved filters; setUserAdapter then
        // replaces the whole list rather than appending.
        refreshSRL.setOnRefreshListener(refreshLayout -> {
            pageNo = 1;
            switch (flag) {
                case recommendIndex:
                    getUserRecommendData(isCertified, minAge, maxAge, province, city, 1, isRealPerson);
                    break;
                case newUserIndex:
                    getNewUserNearby(isCertified, minAge, maxAge, province, city, 1, isRealPerson);
                    break;
                case sameCityIndex:
                    getUserNearby(isCertified, minAge, maxAge, province, city, 1, isRealPerson);
                    break;
            }
        });

        // Binds the two row kinds: user cards, whose data is a MoLiaoExtendUserBean, and the task
        // row, whose data is a MoLiaoHomeTaskInfo.
        userAdapter = new MultipleItemQuickAdapter() {
            @Override
            protected void convertUserInfo(BaseViewHolder holder, boolean defaultGender, MoLiaoExtendUserBean data) {
                ImageUtil.getInstance().loadAvatar(requireContext(), data.getUser().getPortrait(), holder.getView(R.id.iv_avatar), null);

                // Collects the text pieces shown on the info line in this order: location, age,
                // height, relationship status.
                final List<String> infoList = new ArrayList<>();
                TUser tUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                // A location piece appears only when the locally stored self user has gender 0.
                // The same-city tab shows distance: 2500 becomes "2.50km", while 1000 or less
                // shows the nearby string. The other tabs show the user's city.
                if (flag == sameCityIndex) {
                    if (tUser != null && tUser.getGender() == 0) {
                        if (data.getDistance() != null) {
                            infoList.add(data.getDistance() > 1000 ? I18nUtil.formatString("%.2fkm", data.getDistance() / 1000.0D) : getString(R.string.app_home_nearby));
                        }
                    }
                } else {
                    if (tUser != null && tUser.getGender() == 0) {
                        if (data.getExtend() != null && !TextUtils.isEmpty(data.getExtend().getCity())) {
                            infoList.add(I18nUtil.formatString("%s", data.getExtend().getCity()));
                        }
                    }
                }

                // Age is shown only when a birthday is set, but the number printed comes from
                // getAge.
                if (data.getUser().getBirthday() != null) {
                    infoList.add(I18nUtil.formatString(getString(R.string.app_common_format_age), data.getUser().getAge()));
                }

                // The new-user badge is always hidden on the new-user tab, and also when the self
                // user is missing or has a gender other than 0; otherwise it follows isNewComer.
                if (flag == newUserIndex || tUser == null || tUser.getGender() != 0) {
                    holder.setGone(R.id.tv_is_new_user, true);
                } else {
                    holder.setGone(R.id.tv_is_new_user, !data.getIsNewComer());
                }

                // Height and relationship status are read from the same attributes blob, each
                // added only when present.
                if (data.getExtend() != null) {
                    UserAttributesInfoBean infoBeans = UserExtendInfoUtil.resolveUserAttributes(data.getExtend().getAttributes());
                    if (infoBeans != null) {
                        if (infoBeans.getHeight() != null) {
                            infoList.add(I18nUtil.formatString("%s", infoBeans.getHeight().getName()));
                        }
                    }

                }

                if (data.getExtend() != null) {
                    UserAttributesInfoBean infoBeans = UserExtendInfoUtil.resolveUserAttributes(data.getExtend().getAttributes());
                    if (infoBeans != null) {
                        if (infoBeans.getLove() != null) {
                            infoList.add(I18nUtil.formatString("%s", infoBeans.getLove().getName()));
                        }
                    }
                }

                // Joins the pieces with " | ", so ["A","B","C"] renders as "A | B | C". The else
                // branch clears the text because a recycled holder would otherwise keep the
                // previous card's line.
                if (infoList.size() > 0) {
                    SpanUtils spanUtils = SpanUtils.with(holder.getView(R.id.tv_user_info));
                    for (int i = 0; i < infoList.size(); i++) {
                        String infoStr = infoList.get(i);
                        if (i > 0) {
                            spanUtils.append(" | " + infoStr);
                        } else {
                            spanUtils.append(infoStr);
                        }
                    }
                    spanUtils.create();
                } else {
                    TextView tvInfo = holder.getView(R.id.tv_user_info);
                    tvInfo.setText("");
                }

                holder.setText(R.id.tv_user_name, data.getUser().getNickName());

                // Each badge is hidden when its flag is false, so recycled holders never keep
                // another user's badges.
                holder.setGone(R.id.iv_is_authentication, !data.getUser().getIsCertified());
                holder.setGone(R.id.iv_real_authentication, !data.getUser().getIsRealPerson());//IsRealPerson
                holder.setGone(R.id.tv_high_quality, !data.getUser().getIsCharged());
                holder.setGone(R.id.iv_is_vip, !data.getUser().isVip());
                holder.setGone(R.id.iv_user_video, data.getVideo() == null);

                // A voice clip takes priority over the signature. Duration is divided by 1000 as
                // an integer, so 4500 shows as 4″. Without a clip the signature is shown, or a
                // placeholder string when it is empty.
                MoLiaoExtendUserBean.VoiceBean voiceBean = data.getVoice();
                if (voiceBean != null) {
                    holder.setGone(R.id.tv_user_sign, true);
                    holder.setGone(R.id.tv_user_voice, false);
                    holder.setText(R.id.tv_user_voice, (voiceBean.getDuration() / 1000) + "″");
                } else {
                    if (!TextUtils.isEmpty(data.getUser().getSign())) {
                        holder.setText(R.id.tv_user_sign, data.getUser().getSign());
                        holder.setGone(R.id.tv_user_sign, false);
                        holder.setGone(R.id.tv_user_voice, true);
                    } else {
                        holder.setGone(R.id.tv_user_sign, false);
                        holder.setGone(R.id.tv_user_voice, true);
                        holder.setText(R.id.tv_user_sign, R.string.app_home_room_user_sign_null);
                    }
                }

                final TextView tvBtnTxt = holder.getView(R.id.tv_btn_txt);
                final View vwBtnBg = holder.getView(R.id.vw_btn_bg);
                final View vwOnline = holder.findView(R.id.vw_online);

                // A null online flag counts as offline.
                boolean isOnline = data.getOnline() != null && data.getOnline();
                vwOnline.setVisibility(isOnline ? View.VISIBLE : View.GONE);
                final ImageView ivIcon = holder.getView(R.id.iv_icon);


                // The button has two modes that match the child-click handler: when the user
                // cannot receive a heartbeat it reads "Hi" and opens a private chat; otherwise it
                // shows the follow label and sends a heartbeat.
                if (!data.isCanHeartbeat()) {
                    tvBtnTxt.setText("Hi");
                    tvBtnTxt.setTextColor(getResources().getColor(R.color.app_color_white));
                    vwBtnBg.setBackgroundResource(R.mipmap.app_home_user_list_bg_gray_bg);
                    ivIcon.setImageResource(R.mipmap.app_home_user_list_letter_miyue);
                } else {
                    tvBtnTxt.setText(R.string.app_home_title_follow);
                    tvBtnTxt.setTextColor(Color.parseColor("#6F67FE"));
                    vwBtnBg.setBackgroundResource(R.mipmap.app_home_user_list_bg_gray_bg_youyu);
                    ivIcon.setImageResource(R.mipmap.app_home_user_list_heart_xiyuan);
                }
            }

            @Override
            protected void convertUserTask(BaseViewHolder holder, MoLiaoHomeTaskInfo data) {
                final ImageView ivRedTxt = holder.getView(R.id.iv_red_txt);
                switch (data.getType()) {
                    case TaskInfoBean.TYPE_CERTIFY:
                        ivRedTxt.setImageResource(R.mipmap.app_home_task_red_txt_real_name);
                        break;
                    case TaskInfoBean.TYPE_REAL_PERSON_VERIFY:
                        ivRedTxt.setImageResource(R.mipmap.app_home_task_red_txt_real_person);
                        break;
                    case TaskInfoBean.TYPE_AVATAR:
                        ivRedTxt.setImageResource(R.mipmap.app_home_task_red_txt_avatar);
                        break;
                    case TaskInfoBean.TYPE_USER_VOICE:
                        ivRedTxt.setImageResource(R.mipmap.app_home_task_red_txt_voice);
                        break;
                    case TaskInfoBean.TYPE_USER_PHOTO:
                        ivRedTxt.setImageResource(R.mipmap.app_home_task_red_txt_photo);
                        break;
                    case TaskInfoBean.TYPE_USER_INFO_SIGN:
                        ivRedTxt.setImageResource(R.mipmap.app_home_task_red_txt_heart_speaker);
                        break;
                    case TaskInfoBean.TYPE_USER_INFO_BASE:
                        ivRedTxt.setImageResource(R.mipmap.app_home_task_red_txt_base_info);
                        break;
                    case TaskInfoBean.TYPE_USER_INFO_MORE:
                        ivRedTxt.setImageResource(R.mipmap.app_home_task_red_txt_more_info);
                        break;

                }

                final ImageView ivZuanPrice = holder.getView(R.id.iv_privce);
                switch (data.getRewardType()) {
                    case MoLiaoTaskInfoBean.REWARD_TYPE_RMB:
                        ivZuanPrice.setImageResource(R.mipmap.app_home_task_yuan_icon);
                        break;
                    case MoLiaoTaskInfoBean.REWARD_TYPE_DIAMOND:
                        ivZuanPrice.setImageResource(R.mipmap.app_home_task_zuan_icon);
                        break;

                }

                final LinearLayout llRedNum = holder.getView(R.id.ll_red_num);
                doubleToNUmImage(llRedNum, data.getReward());
            }
        };
        // Child clicks are acted on only for user rows (type 0); task rows ignore them.
        userAdapter.addChildClickViewIds(R.id.vw_btn_bg, R.id.tv_user_voice, R.id.iv_user_video);
        userAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            QuickMultipleEntity entity = userAdapter.getItem(position);
            if (entity.getItemType() == 0) {
                MoLiaoExtendUserBean data = (MoLiaoExtendUserBean) entity.getData();
                if (view.getId() == R.id.vw_btn_bg) {
                    if (!data.isCanHeartbeat()) {
                        privateLetter(data.getUser());
                    } else {
                        heartbeat(data.getUser().getUserId(), position);
                    }


                } else if (view.getId() == R.id.tv_user_voice) {
                    // The voice label is visible only when the card has a clip, so getVoice() is
                    // set for any click that can reach here.
                    voicePlay(((MoLiaoExtendUserBean) entity.getData()).getVoice().getUrl(), (TextView) view);
                } else if (view.getId() == R.id.iv_user_video) {
                    MoLiaoUserVideoInfoBean.ItemBean.VideoBean videoBean = data.getVideo();
                    if (videoBean != null) {
                        showVideo(videoBean, data.getUser().getUserId());
                    }
                }
            }
        });
        // A task row opens the screen for its task type; any other row is treated as a user card
        // and opens that user's home page. The photo task does nothing when no local self user is
        // stored.
        userAdapter.setOnItemClickListener((adapter, view, position) -> {
            QuickMultipleEntity entity = userAdapter.getItem(position);
            if (entity.getItemType() == 1) {
                int type = ((MoLiaoHomeTaskInfo) entity.getData()).getType();
                switch (type) {
                    case TaskInfoBean.TYPE_CERTIFY:
                        RouterImpl.getInstance().toAuthentication(requireActivity());
                        break;
                    case TaskInfoBean.TYPE_REAL_PERSON_VERIFY:
                        RouterImpl.getInstance().toMyRealAuthenticationActivity(requireActivity());
                        break;
                    case TaskInfoBean.TYPE_USER_PHOTO:
                        TUser userInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                        if (userInfo != null) {
                            RouterImpl.getInstance().toUserAlbumEditActivity(requireActivity(), userInfo.getUserId());
                        }
                        break;
                    case TaskInfoBean.TYPE_USER_VOICE:
                        RouterImpl.getInstance().toVoiceIdentify(requireActivity());
                        break;
                    case TaskInfoBean.TYPE_AVATAR:
                    case TaskInfoBean.TYPE_USER_INFO_SIGN:
                    case TaskInfoBean.TYPE_USER_INFO_BASE:
                    case TaskInfoBean.TYPE_USER_INFO_MORE:
                        RouterImpl.getInstance().toUserEditInformation(requireActivity());
                        break;
                }
            } else {
                MoLiaoExtendUserBean data = (MoLiaoExtendUserBean) entity.getData();
                RouterImpl.getInstance().toUserHomeActivity(requireActivity(), data.getUser().getUserId());
            }
        });

        userRV.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        // When scrolling stops, the visible range is handed to showItemHeartAnimation, so the
        // highlighted card moves with the viewport.
        userRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int startPos = layoutManager.findFirstVisibleItemPosition();
                    if (startPos != RecyclerView.NO_POSITION) {
                        int endPos = layoutManager.findLastVisibleItemPosition();
                        if (endPos != RecyclerView.NO_POSITION) {
                            showItemHeartAnimation(startPos, endPos);
                        }
                    }
                }
            }
        });
        // With no item animator, notifyItemChanged from the heart and heartbeat updates rebinds
        // the row without the default change animation.
        userRV.setItemAnimator(null);
        userRV.setAdapter(userAdapter);

        // Starts the refresh listener, which loads page 1 for this tab.
        refreshSRL.autoRefresh();//自动刷新
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Ensures init runs once per view; onDestroyView clears it so the next view is built again on
     * its first resume.
     */
    private boolean isInited = false;

    /**
     * Views are set up lazily here rather than in onCreateView. Any non-null UserOPT.DEL_RETURN
     * triggers one reload, and the field is then cleared so the next resume does not reload again.
     */
    @Override
    public void onResume() {
        if (!isInited) {
            isInited = true;
            init();
        }

        //UserOPT.DEL_RETURN 被设置时刷新一次
        if (refreshSRL != null) {
            if (UserOPT.DEL_RETURN != null) {
                refreshSRL.autoRefresh();//自动刷新
                UserOPT.DEL_RETURN = null;
            }
        }
        super.onResume();
    }

    /**
     * Pauses any clip and resets its label when the fragment leaves the foreground; the player is
     * kept for reuse.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopVoicePlay();
    }

    /**
     * Releases the player and unregisters from the event bus to match init's registration, then
     * resets isInited so a new view gets a fresh init.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearVoicePlay();
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
        isInited = false;
    }

    /**
     * Scrolls to the top and reloads page 1. It does nothing before init, because refreshSRL and
     * userRV are created there.
     */
    public void refresh() {
        //不能在onCreate中执行，需要等init方法执行后才能执行以下方法
        if (!isInited)
            return;
        final RecyclerView.LayoutManager lm;
        if (Objects.nonNull(userRV) && Objects.nonNull(lm = userRV.getLayoutManager()))
            lm.scrollToPosition(0);
        refreshSRL.autoRefresh();//自动刷新
    }

    /**
     * 显示心跳动画
     */
    private void showItemHeartAnimation(int startPos, int endPos) {
        // Works on the half-open range [startPos, endPos). If the tracked heart row lies inside
        // the range, it is left alone. Otherwise the old row's heart is cleared, and one user in
        // range who can receive a heartbeat is picked at random and marked.
        if (endPos < 0)
            return;
        if (endPos < startPos) {
            return;
        }
        if (userAdapter == null) {
            return;
        }
        List<QuickMultipleEntity> allEntity = userAdapter.getData();
        // subList excludes endPos, so startPos 2 and endPos 6 scan rows 2 to 5; the view reads the
        // adapter's live list.
        final List<QuickMultipleEntity> itemEntitys = allEntity.subList(startPos, endPos);

        final List<QuickMultipleEntity> pushItemEntityList = new ArrayList<>();

        if (nowAnimationPosition != null) {

            //当前屏幕显示的item中有正在播放动画的则不处理
            if (nowAnimationPosition >= startPos && nowAnimationPosition < endPos) {
                return;
            } else { //当前屏幕显示的item中没有正在播放动画的，清除原item的动画
                // Clears the old row's flag and redraws only that row, so at most one heart is
                // tracked at a time.
                QuickMultipleEntity isHeartEntity = allEntity.get(nowAnimationPosition);
                if (isHeartEntity.isShowHeart()) {
                    isHeartEntity.setShowHeart(false);
                    userAdapter.notifyItemChanged(nowAnimationPosition);
                }
            }
        }

        for (QuickMultipleEntity entity : itemEntitys) {
            if (entity.getItemType() == 0) {
                MoLiaoExtendUserBean userBean = (MoLiaoExtendUserBean) entity.getData();
                //可 心跳状态
                if (userBean.isCanHeartbeat()) {
                    pushItemEntityList.add(entity);
                }
            }
        }

        if (pushItemEntityList.size() > 0) {
            // With three candidates, nextInt(3) returns 0, 1 or 2. indexOf turns the chosen entity
            // back into its adapter position for the redraw and for nowAnimationPosition.
            int randomIndex = ThreadLocalRandom.current().nextInt(pushItemEntityList.size());
            QuickMultipleEntity randomEntity = pushItemEntityList.get(randomIndex);
            randomEntity.setShowHeart(true);
            int notifyPosition = allEntity.indexOf(randomEntity);
            userAdapter.notifyItemChanged(notifyPosition);
            nowAnimationPosition = notifyPosition;//记录当前播放动画的 position
        }
    }

    /**
     * Draws a number as a row of digit images after clearing earlier ones. 12.5 becomes
     * "1","2",".","5", and 30.0 becomes "30" because a zero fraction is dropped. A character with
     * no case, such as '-', gets no image.
     */
    private void doubleToNUmImage(LinearLayout linearLayout, double num) {
        linearLayout.removeAllViews();//移除布局 中的所有View实例
        String doubleStr = String.valueOf(num);
        String[] doubleStrParts = doubleStr.split("\\.");
        // The fraction is compared as an integer, so "05" parses to 5 and the full string "12.05"
        // is kept.
        int doubleDecimalPartNum = Integer.parseInt(doubleStrParts[1]);//小数部分
        String apartWholeStr = doubleDecimalPartNum <= 0 ? doubleStrParts[0] : doubleStr;//有小数点则完整显示，无小数点则去除小数点与小数位
        char[] numChars = apartWholeStr.toCharArray();
        for (char aChar : numChars) {
            String doubleNum = String.valueOf(aChar);
            ImageView imageView = new ImageView(requireContext());
            switch (doubleNum) {
                case "0":
                    imageView.setImageResource(R.mipmap.app_home_task_number_icon0);
                    linearLayout.addView(imageView);
                    break;
                case "1":
                    imageView.setImageResource(R.mipmap.app_home_task_number_icon1);
                    linearLayout.addView(imageView);
                    break;
                case "2":
                    imageView.setImageResource(R.mipmap.app_home_task_number_icon2);
                    linearLayout.addView(imageView);
                    break;
                case "3":
                    imageView.setImageResource(R.mipmap.app_home_task_number_icon3);
                    linearLayout.addView(imageView);
                    break;
                case "4":
                    imageView.setImageResource(R.mipmap.app_home_task_number_icon4);
                    linearLayout.addView(imageView);
                    break;
                case "5":
                    imageView.setImageResource(R.mipmap.app_home_task_number_icon5);
                    linearLayout.addView(imageView);
                    break;
                case "6":
                    imageView.setImageResource(R.mipmap.app_home_task_number_icon6);
                    linearLayout.addView(imageView);
                    break;
                case "7":
                    imageView.setImageResource(R.mipmap.app_home_task_number_icon7);
                    linearLayout.addView(imageView);
                    break;
                case "8":
                    imageView.setImageResource(R.mipmap.app_home_task_number_icon8);
                    linearLayout.addView(imageView);
                    break;
                case "9":
                    imageView.setImageResource(R.mipmap.app_home_task_number_icon9);
                    linearLayout.addView(imageView);
                    break;
                case ".":
                    imageView.setImageResource(R.mipmap.app_home_task_number_icon_dian);
                    linearLayout.addView(imageView);
                    break;
            }
        }
    }
    // ============================== 播放用户视频 ==============================

    private void showVideo(MoLiaoUserVideoInfoBean.ItemBean.VideoBean videoBean, long userId) {
        // Any playing voice clip is paused first, so audio does not overlap the video screen.
        stopVoicePlay();
        VideoPlayerBean videoPlayerBean = new VideoPlayerBean();
        videoPlayerBean.setUserId(userId);
        videoPlayerBean.setUrl(videoBean.getUrl());
        videoPlayerBean.setCanSave(true);
        videoPlayerBean.setType(3);
        RouterImpl.getInstance().toVideoPlayerDetailedActivity(requireActivity(), videoPlayerBean);
    }

    // ============================== 录音播放 ==============================

    private String oldUrl;
    /**
     * Together with oldUrl, records the clip last loaded and the label animated for it, so a
     * second tap on the same clip pauses or restarts it instead of reloading.
     */
    private TextView oldView;
    /**
     * One shared player, created on the first voice tap and released in clearVoicePlay.
     */
    private MediaPlayer mediaPlayer;

    private void voicePlay(String url, TextView view) {
        // The clip path is resolved against the file server URL from the locally cached API
        // config; requireNonNull throws when that config is missing.
        url = CommonUtil.buildUrl(Objects.requireNonNull(CommonRepository.getInstance().getApiConfigFromLocal()).getFileServerUrl(), url);

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Returning false from the error listener makes MediaPlayer call the completion
            // listener, so a failed clip still resets its label's animation.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> false);
            mediaPlayer.setOnCompletionListener(mp -> stopVoiceAnim(oldView));
            // 异步准备完成后再开始播放
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        }
        // Comparison uses the resolved URL. A tap on the playing clip pauses it; a tap on the same
        // clip while paused or finished restarts it from the beginning.
        if (Objects.equals(oldUrl, url)) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                stopVoiceAnim(oldView);
            } else {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                startVoiceAnim(view);
            }
        } else {
            // reset returns a used player to the idle state that setDataSource requires.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                CentralHub.getService(IToast.class).toastInfo(R.string.app_common_voice_play_failed);
                return;
            }
            // The previous label's animation is stopped before the new one starts, so only the
            // current clip's label looks active.
            if (oldView != null) {
                stopVoiceAnim(oldView);
            }
            startVoiceAnim(view);
            oldUrl = url;
            oldView = view;
        }
    }

    /**
     * Shows the playing look: an animated wave sized 44 by 12 dp. setBounds is required because
     * setCompoundDrawables draws with the drawable's own bounds.
     */
    private void startVoiceAnim(TextView view) {
        AnimationDrawable drawable = (AnimationDrawable) ResourceUtils.getDrawable(R.drawable.app_home_voice_open_anim);
        drawable.setBounds(0, 0, SizeUtils.dp2px(44), SizeUtils.dp2px(12));
        view.setCompoundDrawables(drawable, null, null, null);
        view.setTextColor(Color.WHITE);
        view.setBackgroundResource(R.mipmap.app_home_user_item_voice_swave_play);
        drawable.start();
    }

    /**
     * Restores the idle look with a static wave icon of the same size, the idle background and the
     * idle text colour.
     */
    private void stopVoiceAnim(TextView view) {
        Drawable drawable = ResourceUtils.getDrawable(R.mipmap.app_home_user_item_voice_wave_stop);
        drawable.setBounds(0, 0, SizeUtils.dp2px(44), SizeUtils.dp2px(12));
        view.setCompoundDrawables(drawable, null, null, null);
        view.setBackgroundResource(R.mipmap.app_home_user_item_voice_top_bg);
        view.setTextColor(Color.parseColor("#C37BFA"));
    }

    /**
     * Pauses without releasing and leaves oldUrl set, so tapping the same clip later restarts it
     * from the beginning.
     */
    private void stopVoicePlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (oldView != null) {
            stopVoiceAnim(oldView);
        }
    }

    /**
     * Releases the player and nulls it, so the next voicePlay builds a new one.
     */
    private void clearVoicePlay() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            if (oldView != null) {
                stopVoiceAnim(oldView);
            }
        }
    }

    /**
     * Applies a filter set and loads page 1. The chosen loader saves these filters, so later
     * refreshes and load-more calls keep using them.
     */
    public void setScreen(HomeScreenBean bean) {
        pageNo = 1;
        switch (flag) {
            case recommendIndex:
                getUserRecommendData(bean.getUserAuthentication(), bean.getUserAgeStart(), bean.getUserAgeEnd(), bean.getProvince(), bean.getUserCity(), 1, bean.getRealPerson());
                break;
            case newUserIndex:
                getNewUserNearby(bean.getUserAuthentication(), bean.getUserAgeStart(), bean.getUserAgeEnd(), bean.getProvince(), bean.getUserCity(), 1, bean.getRealPerson());
                break;
            case sameCityIndex:
                getUserNearby(bean.getUserAuthentication(), bean.getUserAgeStart(), bean.getUserAgeEnd(), bean.getProvince(), bean.getUserCity(), 1, bean.getRealPerson());
                break;
        }
    }
    // ============================== 聊天 ==============================

    private void heartbeat(long userId, int pos) {
        // Sends a heartbeat; the pos argument is not used. On success the row is found again by
        // userId, because the list may have changed meanwhile. That user is marked as no longer
        // able to receive a heartbeat, which switches the button to "Hi". A gift id of 0 shows a
        // toast; any other id plays that gift's effect.
        MoLiaoRepository.getInstance().heartbeat(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> {
                    int updatePos = -1;
                    List<QuickMultipleEntity> dataList = userAdapter.getData();
                    for (int i = 0, count = dataList.size(); i < count; i++) {
                        QuickMultipleEntity entity = dataList.get(i);
                        if (entity.getItemType() == 0) {
                            MoLiaoExtendUserBean userBean = (MoLiaoExtendUserBean) entity.getData();
                            if (userBean.getUser().getUserId() == userId) {
                                userBean.setCanHeartbeat(false);
                                updatePos = i;
                                break;
                            }
                        }
                    }
                    if (updatePos != -1) {
                        userAdapter.notifyItemChanged(updatePos);
                    }

                    if (result.getGiftId() == 0) {
                        CentralHub.getService(IToast.class).toastInfo(R.string.app_common_heartbeat_success);
                    } else {
                        EffectHelper.getInstance().playHeartbeatEffect(result.getGiftId(), null);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void privateLetter(TUser mUser) {
        // Opens a private chat with the given user; the false flag is passed to the router as is.
        RouterImpl.getInstance().toPrivateChat(requireActivity(), mUser.getUserId(), false);
    }
    // ============================== 获取数据 ==============================


    // 推荐
    private Disposable userRecommendDataDisposable;

    // 同城
    private Disposable userNearbyDisposable;

    //新人驾到
    private Disposable newUserDisposable;

    /**
     * Loads one page of recommended users. Any in-flight recommend request is disposed first, so a
     * stale page cannot arrive after a newer one. The filters are saved for later refresh and
     * load-more calls. After success or error, doFinally ends both refresh and load-more spinners
     * and installs the empty view if none is set yet.
     */
    private void getUserRecommendData(Boolean isCertified, Integer minAge, Integer maxAge, String province, String city, int pageNo, Boolean isRealPerson) {
        if (this.userRecommendDataDisposable != null) {
            this.userRecommendDataDisposable.dispose();
            this.userRecommendDataDisposable = null;
        }

        this.isCertified = isCertified;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.province = province;
        this.city = city;
        this.isRealPerson = isRealPerson;
        this.userRecommendDataDisposable = MoLiaoRepository.getInstance()
                .getRecommendUsers(isCertified, minAge, maxAge, province, city, pageNo, PAGESIZE, isRealPerson)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
            this.userRecommendDataDisposable = null;
            refreshSRL.finishRefresh();
            refreshSRL.finishLoadMore();
            // Sets the empty view only when the empty layout has no children yet, so it is not
            // inflated again on every load.
            if (userAdapter.getEmptyLayout() == null || userAdapter.getEmptyLayout().getChildCount() == 0)
                userAdapter.setEmptyView(R.layout.app_recyclerview_empty);
        })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
            setUserAdapter(result, pageNo);
            // For example, 20 users keep load more on, while 13 users mean this was the last page.
            refreshSRL.setNoMoreData(result.size() < PAGESIZE);//设置这一页的 数量是否小于每页的 设定值
        }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Same flow as getUserRecommendData for the same-city tab, with its own disposable, so it only
     * cancels earlier same-city requests.
     */
    private void getUserNearby(Boolean isCertified, Integer minAge, Integer maxAge, String province, String city, int pageNo, Boolean isRealPerson) {
        if (this.userNearbyDisposable != null) {
            this.userNearbyDisposable.dispose();
            this.userNearbyDisposable = null;
        }

        this.isCertified = isCertified;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.province = province;
        this.city = city;
        this.isRealPerson = isRealPerson;
        this.userNearbyDisposable = MoLiaoRepository.getInstance()
                .getNearbyUsers(isCertified, minAge, maxAge, province, city, pageNo, PAGESIZE, isRealPerson)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
            this.userNearbyDisposable = null;
            refreshSRL.finishRefresh();
            refreshSRL.finishLoadMore();
            if (userAdapter.getEmptyLayout() == null || userAdapter.getEmptyLayout().getChildCount() == 0)
                userAdapter.setEmptyView(R.layout.app_recyclerview_empty);
        })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
            setUserAdapter(result, pageNo);
            refreshSRL.setNoMoreData(result.size() < PAGESIZE);//设置这一页的 数量是否小于每页的 设定值
        }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Same flow as getUserRecommendData for the new-user tab, with its own disposable for
     * cancelling earlier new-user requests.
     */
    private void getNewUserNearby(Boolean isCertified, Integer minAge, Integer maxAge, String province, String city, int pageNo, Boolean isRealPerson) {
        if (this.newUserDisposable != null) {
            this.newUserDisposable.dispose();
            this.newUserDisposable = null;
        }

        this.isCertified = isCertified;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.province = province;
        this.city = city;
        this.isRealPerson = isRealPerson;
        this.newUserDisposable = MoLiaoRepository.getInstance()
                .getNewComerUsers(isCertified, minAge, maxAge, province, city, pageNo, PAGESIZE, isRealPerson)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
            this.newUserDisposable = null;
            refreshSRL.finishRefresh();
            refreshSRL.finishLoadMore();
            if (userAdapter.getEmptyLayout() == null || userAdapter.getEmptyLayout().getChildCount() == 0)
                userAdapter.setEmptyView(R.layout.app_recyclerview_empty);
        })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
            setUserAdapter(result, pageNo);
            refreshSRL.setNoMoreData(result.size() < PAGESIZE);//设置这一页的 数量是否小于每页的 设定值
        }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Page 1 replaces the list. With more than 9 users and a home task present, the task row goes
     * in at index 9: 20 users become 21 rows, with users at 0 to 8 and 10 to 20. The heart is then
     * reset and picked among the first min(5, size) rows. Later pages append only users whose ids
     * are not already listed, checking earlier rows and within the page itself.
     */
    private void setUserAdapter(List<MoLiaoExtendUserBean> list, int pageNo) {
        this.pageNo = pageNo;
        if (pageNo == 1) {
            List<QuickMultipleEntity> entityList = new ArrayList<>(list.size());
            for (MoLiaoExtendUserBean bean : list) {
                QuickMultipleEntity entity = new QuickMultipleEntity();
                entity.setItemType(0);
                entity.setData(bean);
                entityList.add(entity);
            }

            MoLiaoHomeTaskInfo mainInfo = MoLiaoRepository.getInstance().getHomeTask();
            if (list.size() > 9 && mainInfo != null) {
                QuickMultipleEntity entity = new QuickMultipleEntity();
                entity.setItemType(1);
                entity.setData(mainInfo);
                entityList.add(9, entity);//在第9个位置插入主界面的任务
            }
            userAdapter.setList(entityList);
            nowAnimationPosition = null;
            // Passes the user count rather than the row count, and the end index is exclusive, so
            // 3 users give rows 0 to 2.
            showItemHeartAnimation(0, Math.min(5, list.size()));
        } else {
            // The id set skips task rows and is also updated while the page is scanned, so a user
            // repeated within one page is added once.
            Set<Long> userIdSet = new HashSet<>(userAdapter.getData().size());
            for (QuickMultipleEntity entity : userAdapter.getData()) {
                if (entity.getItemType() == 0) {
                    userIdSet.add(((MoLiaoExtendUserBean) entity.getData()).getUser().getUserId());
                }
            }

            List<QuickMultipleEntity> userEntityList = new ArrayList<>();
            for (MoLiaoExtendUserBean bean : list) {
                if (!userIdSet.contains(bean.getUser().getUserId())) {
                    userIdSet.add(bean.getUser().getUserId());
                    QuickMultipleEntity entity = new QuickMultipleEntity();
                    entity.setItemType(0);
                    entity.setData(bean);
                    userEntityList.add(entity);
                }
            }
            if (!userEntityList.isEmpty()) {
                userAdapter.addData(userEntityList);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoHomeTaskChangedEvent(MoLiaoHomeTaskChangedEvent event) {
        // Acts only when the list has more than 9 rows, since the task row belongs at index 9. A
        // new task is inserted there when a user row holds index 9; otherwise the existing task
        // row gets the new data in place.
        if (userAdapter.getData().size() > 9) {
            MoLiaoHomeTaskInfo info = event.getData();
            // A null task removes the task row at index 9, if one sits there.
            if (info == null) {
                if (userAdapter.getItem(9).getItemType() == 1) {
                    userAdapter.removeAt(9);
                }
            } else {
                QuickMultipleEntity oldEntity = userAdapter.getItem(9);
                if (oldEntity.getItemType() == 0) {
                    QuickMultipleEntity entity = new QuickMultipleEntity();
                    entity.setData(info);
                    entity.setItemType(1);
                    entity.setShowHeart(false);
                    userAdapter.addData(9, entity);
                } else {
                    oldEntity.setData(info);
                    userAdapter.setData(9, oldEntity);
                }
            }
        }
    }

    /**
     * Receives swipes from the gesture detector and forwards them to the host's listener when one
     * is set; with none set, swipes are ignored.
     */
    private final OnSwipeListener listener = new OnSwipeListener() {
        @Override
        public void onSwipeLeft() {
            if (myOnSwipeListener != null) {
                myOnSwipeListener.onSwipeLeft();
            }
        }


        @Override
        public void onSwipeRight() {
            if (myOnSwipeListener != null) {
                myOnSwipeListener.onSwipeRight();
            }
        }


    };

    /**
     * Returns the host's listener, not the internal forwarding one.
     */
    public OnSwipeListener getOnSwipeListener() {
        return myOnSwipeListener;
    }
}
