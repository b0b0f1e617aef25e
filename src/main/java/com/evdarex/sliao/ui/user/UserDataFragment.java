/*
 * Shows a profile data tab for one user id: signature, editable remark, a flowing list of basic
 * attributes, personality tags and a grid of gifts received. onViewCreated binds the views, wires
 * the remark editor, builds three adapters and loads the remark and the gift wall once. onResume
 * reloads the user record and extended info together, and accept rebuilds the attribute and tag
 * lists from them. Every request observes on the main thread, is tied to the fragment lifecycle
 * through AutoDispose, and sends errors to the toast service. Tapping a gift fetches its shop item
 * and opens a detail dialog.
 */
package com.evdarex.sliao.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.ShopRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.datacenter.repository.beans.UserAttributesInfoBean;
import com.evdarex.datacenter.repository.beans.UserGiftWallInfoBean;
import com.evdarex.datacenter.repository.beans.UserTagBean;
import com.evdarex.datacenter.utils.UserExtendInfoUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.message.widget.ShowGiftDetailDialog;
import com.evdarex.sliao.ui.user.bean.UserBaseInfoBean;
import com.evdarex.sliao.ui.widget.ChildClickableLinearLayout;
import com.evdarex.sliao.ui.widget.MyInputDialog;
import com.evdarex.sliao.util.ImageViewUtil;
import com.evdarex.uikit.fragment.BaseFragment;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SpanUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDataFragment extends BaseFragment {
    private static final String FRAGMENT_USER_ID = "user_id";
    /**
     * Fragment tag used both to show the gift detail dialog and to detect one that is already
     * showing.
     */
    private static final String FRAGMENT_TAG_SHOW_GIFT_DETAIL_DIALOG = "show_gift_detail_dialog";

    /**
     * Target user id, read from the arguments in onCreate; every repository call and the dialog's
     * self check use it.
     */
    private long userId;
    /**
     * Reused backing list for the attribute adapter; accept clears it first, so repeated resumes
     * do not pile up duplicate rows.
     */
    private final List<UserBaseInfoBean> userBaseInfoBeanList = new ArrayList<>();
    private LinearLayout userSignTxtLL, userRemarkLL;
    private TextView userSignTV, giftWallTitleTV, userBaseInfoTV, tv_user_remark;
    private ChildClickableLinearLayout userBaseInfoLL;
    private LinearLayout personalitySignLL;
    private RecyclerView userBaseInfoRV;
    private RecyclerView personalitySignRV;
    private RecyclerView redGiftRV;
    private BaseQuickAdapter<UserBaseInfoBean, BaseViewHolder> userBaseInfoAdapter;
    private BaseQuickAdapter<UserTagBean, BaseViewHolder> personalitySignAdapter;
    private BaseQuickAdapter<UserGiftWallInfoBean.GiftBean, BaseViewHolder> mSendGiftSettingAdapter;

    /**
     * Stores userId in the arguments Bundle so it survives fragment recreation; onCreate reads it
     * back with requireArguments, which throws if the fragment was built without arguments.
     */
    public static UserDataFragment newInstance(long userId) {
        UserDataFragment fragment = new UserDataFragment();
        Bundle args = new Bundle();
        args.putLong(FRAGMENT_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = requireArguments().getLong(FRAGMENT_USER_ID);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_user_data;
    }

    @Override
    protected View getStatusBar() {
        return null;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userSignTV = findViewById(R.id.tv_user_sign);
        userSignTxtLL = findViewById(R.id.ll_user_sign_txt);
        userRemarkLL = findViewById(R.id.ll_user_remark_txt);
        userBaseInfoRV = findViewById(R.id.rv_user_base_info);
        userBaseInfoTV = findViewById(R.id.tv_personality_sign);
        userBaseInfoLL = findViewById(R.id.ll_user_base_info);
        //个性标签
        personalitySignRV = findViewById(R.id.rv_personality_sign);
        personalitySignLL = findViewById(R.id.ll_personality_sign);
        //礼物墙
        redGiftRV = findViewById(R.id.rv_red_gift);
        giftWallTitleTV = findViewById(R.id.tv_gift_wall_title);
        tv_user_remark = findViewById(R.id.tv_user_remark);

        userBaseInfoLL.setChildClickable(false);
        userBaseInfoLL.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                RouterImpl.getInstance().toUserBaseInformationActivity(requireActivity(), userId);
            }
        });

        userRemarkLL.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                // A new input dialog is built on each tap; confirm checks the text, sends it to
                // the server and closes the dialog only once the update returns a non-null result.
                MyInputDialog dialog = new MyInputDialog();
                dialog.setTitle("修改备注");
                dialog.setMListener(new MyInputDialog.MyInputListener() {
                    @Override
                    public void onConfirm(MyInputDialog dialog1) {
                        String inputContent = dialog1.getInputContent();
                        // Empty input shows a prompt toast and returns without dismissing, so the
                        // user can keep typing.
                        if (inputContent.isEmpty()){
                            CentralHub.getService(IToast.class).toastInfo(R.string.app_login_dialog_please_enter);
                            return;
                        }

                        UserRepository.getInstance()
                                .updateUserRemark(userId,inputContent)
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(UserDataFragment.this, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(r -> {
                                    // A null result leaves the label unchanged and the dialog
                                    // open; a failed request goes to toastThrowable and also
                                    // leaves the dialog open for another try.
                                    if (r!=null) {
                                        tv_user_remark.setText(inputContent);
                                        dialog1.dismiss();
                                    }
                                }, CentralHub.getService(IToast.class)::toastThrowable);
                    }

                    @Override
                    public void onCancel(MyInputDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show(getParentFragmentManager(), "MyInputDialog1");
            }
        });

        // Loads the current remark once per view creation; a null result leaves the label as laid
        // out.
        UserRepository.getInstance()
                .getUserRemark(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(r -> {
                    if (r!=null)tv_user_remark.setText(r.getContext());
                }, CentralHub.getService(IToast.class)::toastThrowable);

        // Each attribute chip renders the title, a space, then the value in one span-built string;
        // for example, title Job and value Teacher give "Job Teacher", both in the same dark
        // colour.
        userBaseInfoAdapter = new BaseQuickAdapter<UserBaseInfoBean,BaseViewHolder>(R.layout.app_item_user_home_sign_txt){

            @Override
            protected void convert(BaseViewHolder helper, UserBaseInfoBean item) {
                TextView aTrue = helper.getView(R.id.tv_user_sign);
                SpanUtils.with(aTrue).append(item.getTitle())
                        .setForegroundColor(Color.parseColor("#242A38"))
                        .append(" "+item.getContext())
                        .setForegroundColor(Color.parseColor("#242A38"))
                        .create();
            }
        };

        // Row direction with wrap lets attribute chips flow left to right and start a new line
        // when a row is full, all packed at the start.
        FlexboxLayoutManager userBaseInfoManager = new FlexboxLayoutManager(requireContext());
        //主轴方向 是否可以滚动(true表示可以滚动,false表示不可以滚动)
        userBaseInfoManager.canScrollVertically();
        //主轴排列顺序 值为水平方向：FlexDirection.ROW  反向水平：FlexDirection.ROW_REVERSE
        //                    垂直方向：FlexDirection.COLUMN   反向垂直：FlexDirection.COLUMN_REVERSE
        userBaseInfoManager.setFlexDirection(FlexDirection.ROW);
        //是否换行 值为同一行中：FlexWrap.NOWRAP  第一行在上方：FlexWrap.WRAP
        // 第一行在上方反向排列 ：FlexWrap.WRAP_REVERSE
        userBaseInfoManager.setFlexWrap(FlexWrap.WRAP);
        userBaseInfoManager.setAlignItems(AlignItems.FLEX_START);
        // 所有项在主轴的位置 值为FlexItem在自身所在行中居左：JustifyContent.FLEX_START
        //                    FlexItem在自身所在行中居中：JustifyContent.CENTER
        //                    FlexItem在自身所在行中居右：JustifyContent.FLEX_END
        //                    FlexItem环行居中（两边预留一部分空隙，FlexItem间间距相同）
        // ：JustifyContent.SPACE_AROUND
        //                    FlexItem从左到右均匀分配可用空间，但不在头尾插入空隙
        // ：JustifyContent.SPACE_BETWEEN
        //                    FlexItem从左到右均匀分配可用空间，且在头尾各插入半个空隙的空间
        // ：JustifyContent.SPACE_EVENLY
        userBaseInfoManager.setJustifyContent(JustifyContent.FLEX_START);
        //项在行坐标轴中的位置 值为FlexItem在自身所在行中居左：AlignItems.FLEX_START
        //                    FlexItem在自身所在行中居中：AlignItems.CENTER
        //                    FlexItem在自身所在行中居右：AlignItems.FLEX_END
        //                     FlexItem在自身所在行以文本基准线水平对齐
        // ：AlignItems.BASELINE
        //                    FlexItem在自身所在行充满自身行
        // ：AlignItems.STRETCH
        userBaseInfoManager.setAlignItems(AlignItems.FLEX_START);
        userBaseInfoRV.setLayoutManager(userBaseInfoManager);
        userBaseInfoRV.setAdapter(userBaseInfoAdapter);

        // Tag chips reuse the sign item layout but set their own background and text colour on
        // every bind.
        personalitySignAdapter = new BaseQuickAdapter<UserTagBean,BaseViewHolder>(R.layout.app_item_user_home_sign_txt){
            @Override
            protected void convert(BaseViewHolder helper, UserTagBean item) {
                TextView aTrue = helper.getView(R.id.tv_user_sign);
                aTrue.setText(item.getName());
                aTrue.setBackground(getResources().getDrawable(R.drawable.gradient_border_shape));
                aTrue.setTextColor(Color.parseColor("#FF4DCA"));
            }
        };

        // Same flow layout as the attribute list: rows that wrap, packed to the start.
        FlexboxLayoutManager personalitySignManager = new FlexboxLayoutManager(requireContext());
        //主轴方向 是否可以滚动(true表示可以滚动,false表示不可以滚动)
        personalitySignManager.canScrollVertically();
        //主轴排列顺序 值为水平方向：FlexDirection.ROW  反向水平：FlexDirection.ROW_REVERSE
        //                    垂直方向：FlexDirection.COLUMN   反向垂直：FlexDirection.COLUMN_REVERSE
        personalitySignManager.setFlexDirection(FlexDirection.ROW);
        //是否换行 值为同一行中：FlexWrap.NOWRAP  第一行在上方：FlexWrap.WRAP
        // 第一行在上方反向排列 ：FlexWrap.WRAP_REVERSE
        personalitySignManager.setFlexWrap(FlexWrap.WRAP);
        personalitySignManager.setAlignItems(AlignItems.FLEX_START);
        // 所有项在主轴的位置 值为FlexItem在自身所在行中居左：JustifyContent.FLEX_START
        //                    FlexItem在自身所在行中居中：JustifyContent.CENTER
        //                    FlexItem在自身所在行中居右：JustifyContent.FLEX_END
        //                    FlexItem环行居中（两边预留一部分空隙，FlexItem间间距相同）
        // ：JustifyContent.SPACE_AROUND
        //                    FlexItem从左到右均匀分配可用空间，但不在头尾插入空隙
        // ：JustifyContent.SPACE_BETWEEN
        //                    FlexItem从左到右均匀分配可用空间，且在头尾各插入半个空隙的空间
        // ：JustifyContent.SPACE_EVENLY
        personalitySignManager.setJustifyContent(JustifyContent.FLEX_START);
        //项在行坐标轴中的位置 值为FlexItem在自身所在行中居左：AlignItems.FLEX_START
        //                    FlexItem在自身所在行中居中：AlignItems.CENTER
        //                    FlexItem在自身所在行中居右：AlignItems.FLEX_END
        //                     FlexItem在自身所在行以文本基准线水平对齐
        // ：AlignItems.BASELINE
        //                    FlexItem在自身所在行充满自身行
        // ：AlignItems.STRETCH
        personalitySignManager.setAlignItems(AlignItems.FLEX_START);

        personalitySignRV.setLayoutManager(personalitySignManager);
        personalitySignRV.setAdapter(personalitySignAdapter);

        // Four columns; for example, 10 gifts fill three rows of 4, 4 and 2.
        redGiftRV.setLayoutManager(new GridLayoutManager(requireActivity(),4));

        mSendGiftSettingAdapter = new BaseQuickAdapter<UserGiftWallInfoBean.GiftBean, BaseViewHolder>(R.layout.app_item_gift_wall) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, UserGiftWallInfoBean.GiftBean item) {
                ImageView imageView = baseViewHolder.getView(R.id.iv_gift);

                // Entries with no gift object return before any text, image or colour is set.
                if(item.getGift()==null){
                    return;
                }
                baseViewHolder.setText(R.id.tv_gift_name, item.getGift().getName());
                // The count text is x followed by the number; for example, num 3 shows x3.
                baseViewHolder.setText(R.id.tv_gift_num, I18nUtil.formatString("x%d",item.getNum()));

                ImageUtil.getInstance().loadImage(getContext(),item.getGift().getIcon(),imageView,0,null);
                // Both branches set the filter, alpha, name colour and count visibility, so a
                // recycled holder never carries the greyed state of an earlier zero-count item.
                if (item.getNum() == 0) {
                    // 未拥有的礼物显示为灰色
                    ImageViewUtil.setImageFilter(imageView, 3);
                    imageView.setAlpha(0.3f);
                    baseViewHolder.setTextColor(R.id.tv_gift_name, Color.parseColor("#999999"));
                    baseViewHolder.setVisible(R.id.tv_gift_num, false);
                } else {
                    ImageViewUtil.setImageFilter(imageView, 0);
                    imageView.setAlpha(1f);
                    baseViewHolder.setTextColor(R.id.tv_gift_name, Color.parseColor("#333333"));
                    baseViewHolder.setVisible(R.id.tv_gift_num, true);
                }
            }
        };
        // Looks up the tapped gift's shop entry by its id and opens the detail dialog with that
        // entry and the owned count; items without a gift are ignored.
        mSendGiftSettingAdapter.setOnItemClickListener((adapter, view1, position) -> {
            UserGiftWallInfoBean.GiftBean item = mSendGiftSettingAdapter.getItem(position);
            if (item.getGift() == null) {
                return;
            }
            // Loading is shown before subscribing, and doFinally hides it after success, error or
            // disposal, so it is hidden on every outcome.
            CentralHub.getService(ILoading.class).showLoading();
            ShopRepository.getInstance()
                    .getGiftShopItemWithDiscountById(Collections.singletonList(item.getGift().getGiftId()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(giftShopItemBeans -> showShowGiftDetailDialog(giftShopItemBeans.get(0), item.getNum()), CentralHub.getService(IToast.class)::toastThrowable);
        });

        redGiftRV.setAdapter(mSendGiftSettingAdapter);
        // The gift wall loads once per view creation, while the base info reloads on every
        // onResume.
        getUserGiftWallInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made elsewhere, such as on the base information
        // screen opened from this tab, appear when the user returns.
        getUserBaseInfo();
    }

    private void getUserGiftWallInfo() {
        UserRepository.getInstance()
                .userGiftWallInfo(userId)
                .map(bean->{
                    List<UserGiftWallInfoBean.GiftBean> gifts = bean.getGifts();
                    List<UserGiftWallInfoBean.GiftBean> filterResult = new ArrayList<>();
                    for (UserGiftWallInfoBean.GiftBean gift:gifts){
                        if(gift.getNum() > 0){
                            filterResult.add(gift);
                        }
                    }
                    return filterResult;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(gifts -> {
                    mSendGiftSettingAdapter.setList(gifts);
                    //判断礼物墙是否为空
                    int size = gifts.size();
                    // The title and the grid hide together when nothing is left after filtering.
                    giftWallTitleTV.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                    redGiftRV.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
    /**获取用户基本资料*/
    private void getUserBaseInfo() {
        // zip waits for both requests and emits one Pair of the user and the extended info list;
        // if either fails, the error is toasted and no view is touched.
        Single.zip(
                        UserRepository.getInstance().getUserInfoFromServer(userId),
                        UserRepository.getInstance().getUserExtendInfosNullableFromServer(Collections.singletonList(userId)),
                        Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::accept, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Turns the zipped pair into visible rows: signature visibility, an ordered attribute list and
     * the tag list. Attributes are added in a fixed order (age, job, hometown, city, height,
     * weight, body, charm, income, education, love state, heartbeat), each only when its source
     * value is non-null.
     */
    private void accept(Pair<TUser, List<TUserExtendInfo>> tUserListPair) {
        TUser userInfo = tUserListPair.first;
        List<TUserExtendInfo> userExtendInfoList = tUserListPair.second;
        userBaseInfoBeanList.clear();
        // A blank or null signature hides the whole signature row rather than showing empty text.
        if(!TextUtils.isEmpty(userInfo.getSign())){
            userSignTxtLL.setVisibility(View.VISIBLE);
            userSignTV.setText(userInfo.getSign());
        }else {
            userSignTxtLL.setVisibility(View.GONE);
        }

        // Birthday only gates the row; the text shown is getAge() placed into the localized age
        // format.
        if(userInfo.getBirthday() != null){
            UserBaseInfoBean ageBean = new UserBaseInfoBean();
            ageBean.setTitle(getString(R.string.app_user_home_user_age));
            ageBean.setContext(I18nUtil.formatString(getString(R.string.app_common_format_age), userInfo.getAge()));
            userBaseInfoBeanList.add(ageBean);
        }

        if(userInfo.getJob() != null){
            UserBaseInfoBean jobBean = new UserBaseInfoBean();
            jobBean.setTitle(getString(R.string.app_user_home_user_job));
            jobBean.setContext(userInfo.getJob());
            userBaseInfoBeanList.add(jobBean);
        }

        // Takes the first entry of the list, which belongs to the single id requested; a null
        // entry skips hometown, city, attributes and tags.
        TUserExtendInfo userExtendInfo = userExtendInfoList.get(0);
        if(userExtendInfo !=null){
            if(userExtendInfo.getHometown() != null){
                UserBaseInfoBean hometownBean = new UserBaseInfoBean();
                hometownBean.setTitle(getString(R.string.app_user_home_user_hometown));
                hometownBean.setContext(userExtendInfo.getHometown());
                userBaseInfoBeanList.add(hometownBean);
            }

            //自己的性别为 0 时显示对方城市
            TUser selfUserInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            // Self info comes from local storage; if none is stored, the city row is left out.
            if (selfUserInfo != null && selfUserInfo.getGender() == 0 && userExtendInfo.getCity() != null) {
                UserBaseInfoBean cityBean = new UserBaseInfoBean();
                cityBean.setTitle(getString(R.string.app_user_home_user_city));
                cityBean.setContext(userExtendInfo.getCity());
                userBaseInfoBeanList.add(cityBean);
            }

            // Attributes are held as one value and parsed here; a null parse result skips all
            // eight attribute rows below.
            UserAttributesInfoBean userAttributesInfoBean = UserExtendInfoUtil.resolveUserAttributes(userExtendInfo.getAttributes());
            if(userAttributesInfoBean !=null){
                if(userAttributesInfoBean.getHeight() !=null){
                    UserBaseInfoBean heightBean = new UserBaseInfoBean();
                    heightBean.setTitle(getString(R.string.app_user_home_user_height));
                    heightBean.setContext(userAttributesInfoBean.getHeight().getName());
                    userBaseInfoBeanList.add(heightBean);
                }

                if(userAttributesInfoBean.getWeight() !=null){
                    UserBaseInfoBean weightBean = new UserBaseInfoBean();
                    weightBean.setTitle(getString(R.string.app_user_home_user_weight));
                    weightBean.setContext(userAttributesInfoBean.getWeight().getName());
                    userBaseInfoBeanList.add(weightBean);
                }

                if(userAttributesInfoBean.getBody() !=null){
                    UserBaseInfoBean bodyBean = new UserBaseInfoBean();
                    bodyBean.setTitle(getString(R.string.app_user_home_user_body));
                    bodyBean.setContext(userAttributesInfoBean.getBody().getName());
                    userBaseInfoBeanList.add(bodyBean);
                }

                if(userAttributesInfoBean.getCharm() !=null){
                    UserBaseInfoBean charmBean = new UserBaseInfoBean();
                    charmBean.setTitle(getString(R.string.app_user_home_user_charm_part));
                    charmBean.setContext(userAttributesInfoBean.getCharm().getName());
                    userBaseInfoBeanList.add(charmBean);
                }

                if(userAttributesInfoBean.getIncome() !=null){
                    UserBaseInfoBean incomeBean = new UserBaseInfoBean();
                    incomeBean.setTitle(getString(R.string.app_user_home_user_year_income));
                    incomeBean.setContext(userAttributesInfoBean.getIncome().getName());
                    userBaseInfoBeanList.add(incomeBean);
                }

                if(userAttributesInfoBean.getEducation() !=null){
                    UserBaseInfoBean educationBean = new UserBaseInfoBean();
                    educationBean.setTitle(getString(R.string.app_user_home_user_education));
                    educationBean.setContext(userAttributesInfoBean.getEducation().getName());
                    userBaseInfoBeanList.add(educationBean);
                }

                if(userAttributesInfoBean.getLove() !=null){
                    UserBaseInfoBean loveBean = new UserBaseInfoBean();
                    loveBean.setTitle(getString(R.string.app_user_home_user_love_state));
                    loveBean.setContext(userAttributesInfoBean.getLove().getName());
                    userBaseInfoBeanList.add(loveBean);
                }

                if(userAttributesInfoBean.getHeartbeat() !=null){
                    UserBaseInfoBean heartbeatBean = new UserBaseInfoBean();
                    // The label depends on the viewed user's gender, not the viewer's: gender 0
                    // picks the my-heartbeat string, and any other value picks the plain one.
                    heartbeatBean.setTitle(getString(userInfo.getGender() == 0
                            ? R.string.app_mine_edit_info_heart_my_beat_type
                            : R.string.app_mine_edit_info_heart_beat_type));
                    heartbeatBean.setContext(userAttributesInfoBean.getHeartbeat().getName());
                    userBaseInfoBeanList.add(heartbeatBean);
                }
            }
        }

        // Pushed to the adapter once, after all rows are built.
        userBaseInfoAdapter.setList(userBaseInfoBeanList);

        // The tags section shows only when the extended info exists and its tag list is non-null
        // and non-empty; the raw tags are resolved to beans before binding.
        if(userExtendInfo !=null&& userExtendInfo.getTags() !=null&& !userExtendInfo.getTags().isEmpty()){
            personalitySignLL.setVisibility(View.VISIBLE);
            List<UserTagBean> tagBeans = UserExtendInfoUtil.resolveUserTags(userExtendInfo.getTags());
            personalitySignAdapter.setList(tagBeans);
        }else {
            personalitySignLL.setVisibility(View.GONE);
        }
    }

    /** 显示商品详情对话框 */
    private void showShowGiftDetailDialog(GiftShopItemBean item,int num) {
        // showNow commits the dialog immediately, so a second tap arriving while it is open finds
        // the tag and opens nothing.
        if(requireActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SHOW_GIFT_DETAIL_DIALOG)==null) {
            TUser selfUserInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            ShowGiftDetailDialog.newInstance(
                    0,
                    num,
                    item,
                    userId,
                    selfUserInfo != null && userId == selfUserInfo.getUserId(),false
            ).showNow(requireActivity().getSupportFragmentManager(), FRAGMENT_TAG_SHOW_GIFT_DETAIL_DIALOG);
        }
    }

}
