/*
 * Runs a one-to-one chat screen with a single peer, whose id comes from the launch bundle or saved
 * state. It wraps the IM ChatLayout and fills it from several asynchronous sources: local caches,
 * a seven-request zip in getOtherUserInfo, and event-bus updates. These sources share fields such
 * as otherUser, userType, needIntimacy, intimacy and callPrice, so most handlers check those for
 * null before acting. Call requests go through doCall, which reads the peer's price-reset config
 * and either shows a price picker or calls straight away. callVideo and callVoice then apply the
 * blacklist and intimacy gates and branch on userType.
 */
package com.evdarex.sliao.ui.message;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.previewlibrary.GPreviewBuilder;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.constants.UserOPT;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoChatTaskChangedEvent;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.http.modules.base.base.common.beans.SmsTzBean;
import com.evdarex.datacenter.http.modules.base.user.friend.Api;
import com.evdarex.datacenter.http.modules.base.user.friend.beans.InFriendBlacklists;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.PriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ResetPriceConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.TypeBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BanStateBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListBean.TaskBean.TaskInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.HaveBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.ViewBean;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.manager.task.MoLiaoChatTaskInfo;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoMatchRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.ShopRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.datacenter.repository.beans.MoLiaoChatPriceSettingInfoBean;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.NotEnoughMoneyManager;
import com.evdarex.sliao.manager.announce.AnnouncementManager;
import com.evdarex.sliao.manager.effect.EffectHelper;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.common.CustomPhotoFragment;
import com.evdarex.sliao.ui.home.userTask.TaskHandler;
import com.evdarex.sliao.ui.home.util.DynamicImageLoader;
import com.evdarex.sliao.ui.im2.ChatController;
import com.evdarex.sliao.ui.message.widget.CallVideoAndVoiceDialog;
import com.evdarex.sliao.ui.message.widget.ChatLayoutInputHelper;
import com.evdarex.sliao.ui.message.widget.ChatMenuGiftHelper;
import com.evdarex.sliao.ui.message.widget.ChatMenuUtil;
import com.evdarex.sliao.ui.message.widget.ChatMenuWechatHelper;
import com.evdarex.sliao.ui.message.widget.GiftNumInputDialog;
import com.evdarex.sliao.ui.message.widget.HeartTitleHelper;
import com.evdarex.sliao.ui.message.widget.ShowGiftDetailDialog;
import com.evdarex.sliao.ui.message.widget.UserOftenWordDialog;
import com.evdarex.sliao.ui.mine.bean.MoLiaoChatPriceSettingBean;
import com.evdarex.sliao.ui.mine.widget.WechatCertifyDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxCreateDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxNoticeDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxOpenRecordDialog;
import com.evdarex.sliao.ui.room.helper.RoomGiftEffectHelper;
import com.evdarex.sliao.ui.room.model.RoomGiftModel;
import com.evdarex.sliao.ui.room.model.beans.RoomBannerBean;
import com.evdarex.sliao.ui.room.model.beans.RoomGameBoxLogBean;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.sliao.ui.user.CustomGPreviewActivity;
import com.evdarex.sliao.ui.user.bean.HeartImageAndVideoBean;
import com.evdarex.sliao.ui.user.util.WechatViewHandler;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.SendGiftDialog;
import com.evdarex.sliao.ui.widget.announcement.ChatAnnouncementView;
import com.evdarex.sliao.util.AppConfigUtil;
import com.evdarex.sliao.util.CallHelper;
import com.evdarex.sliao.util.IMMessageSendFailedHandler;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.util.ViewUtils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the callback target for the gift, box, call and quick-word dialogs it opens, and for
 * ChatController navigation requests. It turns each of these into a RouterImpl call, another
 * dialog, or nothing.
 */
public class PrivateChatActivity extends BaseActivity
        implements SendGiftDialog.RoomGiftDialogListener, GiftNumInputDialog.GiftNumInputDialogListener, RoomBoxDialog.RoomBoxDialogListener,
        RoomBoxCreateDialog.RoomBoxCreateDialogListener, ChatController.ChatControllerListener, RoomGiftEffectHelper.SeatPositionProvider,
        CallVideoAndVoiceDialog.CallVideoAndVoiceDialogListener, UserOftenWordDialog.UserOftenWordDialogListener, InputLayout.IconAndVoiceClickListener {
    /**
     * The fully qualified class name, used as a prefix so that the extras keys below are specific
     * to this activity.
     */
    private static final String NAME = PrivateChatActivity.class.getName();

    /**
     * The peer's user id is written under this key by createBundle and onSaveInstanceState, and
     * read back in initBeforeView.
     */
    private static final String EXT_CHAT_USER_ID = NAME + ".chat_user_id";
    private static final String EXT_IS_SHOW_SEND_GIFT = NAME + ".is_show_send_gift";

    /**
     * Each show* method looks up its tag and only creates a dialog when no fragment with that tag
     * is attached, so at most one dialog of each kind is open. Other code finds the live dialog by
     * the same tag, for example onGiftNumInputDialogNum and roomBoxCreateDialogSuccess.
     */
    private static final String FRAGMENT_TAG_SEND_GIFT = "send_gift";
    private static final String FRAGMENT_TAG_SEND_GIFT_NUM_INPUT = "send_gift_num_input";
    private static final String FRAGMENT_TAG_BOX = "box";
    private static final String FRAGMENT_TAG_BOX_CREATE = "box_create";
    private static final String FRAGMENT_TAG_BOX_RECORD = "box_record";
    private static final String FRAGMENT_TAG_BOX_NOTICE = "box_notice";
    private static final String FRAGMENT_TAG_SHOW_GIFT_DETAIL_DIALOG = "show_gift_detail_dialog";
    /**
     * 快捷语弹框的fragment标签
     */
    private static final String FRAGMENT_TAG_USER_QUICK_WORD = "user_quick_word";
    /**
     * Despite its name, this tag holds the CallVideoAndVoiceDialog. updateCallPrice casts whatever
     * it finds under this tag to that class, so no other dialog may use it.
     */
    private static final String FRAGMENT_TAG_COMMON_LIST = "common_list_selection";

    /**
     * The peer's record from the local user cache. It is set by initChat and
     * onUserInfoMemoryCacheChanged and stays null until the cache holds the peer.
     */
    private TUser otherUser;
    /**
     * The peer's type from getOtherUserInfo. While it is null, callVideo, callVoice and both call
     * menu items return without doing anything. A value of 0 calls through CallHelper, 1 goes
     * through a match start, and any other value reaches debugThrow.
     */
    private Integer userType;

    /**
     * The call threshold starts at 3.0 until getUserCallRequirement replaces it, and intimacy is
     * updated by the HeartTitleHelper callback. For example, intimacy 2.5 against a threshold of
     * 3.0 shows the intimacy dialog instead of calling, while 3.0 or more allows the call.
     */
    private Double needIntimacy = 3.0;
    private double intimacy = 0d;

    /**
     * isShowSendGift opens the gift dialog on entry and survives recreation through
     * onSaveInstanceState. isShowVideo becomes false once the tip is closed by the user or
     * reported closed by the server, and updateCallTip then keeps the video banner hidden.
     */
    private boolean isShowSendGift;
    private boolean isShowVideo = true;

    private ChatLayout mChatLayout;//聊天面板组件
    private ImageView messageBgIV;
    private LinearLayout toVideoLL;
    private TextView videoContextTV;
    private ImageView closeVideoIV;
    private ConstraintLayout taskCL;
    private TextView taskNameTV, rewardTV;
    private Button confirmBTN;
    private ImageView closeTaskIV;
    private Banner<RoomBannerBean, BannerImageAdapter<RoomBannerBean>> gamesBN;
    private CircleIndicator circleIndicator;

    private ImageButton nextMsg;
    private ImageButton sms_tz;
    private IMMessageSendFailedHandler mIMListener;
    /**
     * Collects peer facts (the user, whether the wechat item is set or bought, current intimacy)
     * and derives from them the mode number that setInputMode uses to choose the menu layout.
     */
    private final ChatLayoutInputHelper mInputHelper = new ChatLayoutInputHelper();

    /**
     * reportCL is the report bar that initJuBao hides after 5 seconds or on close. txBean holds
     * the SMS notification config from initSms and is null until that returns. future is the
     * pending auto-hide task, cancelled on close or teardown.
     */
    private ConstraintLayout reportCL;
    private boolean showJuBao = true;
    private SmsTzBean txBean = null;
    private ScheduledFuture<?> future = null;

    /**
     * The last mode applied to the input menu. It starts at -1 so that the first setInputMode call
     * always builds the menu, whatever mode it asks for.
     */
    private int inputMode = -1;

    /**
     * Created on first use and reused afterwards. Its listener is replaced on every show so that
     * confirm resends the message that was tapped, not an earlier one.
     */
    private CommonWhiteDialog retryDialog;

    /**
     * The peer's call prices, fetched only when self gender is 1 and peer gender is 0. While it is
     * null, the call dialog receives -1 for both prices.
     */
    private PriceBean callPrice;

    /**
     * 60,000 ms. It is the default for JG_TIME, the age after which getChatSettingInfo may request
     * the price config again.
     */
    private static final long SIXTY_SECONDS = 1000 * 60;

    /**
     * Null until initMyCallFree succeeds. setInputMode(int) fetches it while it is null, so an
     * error keeps it null and causes another fetch on the next call.
     */
    private Boolean myCallFree = null;
    /**
     * The price items currently shown in each picker, after filtering by the lower bound. A
     * picker's selected index options1 indexes into this list, so it must stay in step with the
     * list passed to setPicker in initNowOptionsPicker.
     */
    private List<MoLiaoChatPriceSettingInfoBean.ItemBean> nowVideoSetting = new ArrayList<>();
    private List<MoLiaoChatPriceSettingInfoBean.ItemBean> nowVoiceSetting = new ArrayList<>();

    /**
     * Cached picker titles and config flags that getChatSettingInfo reapplies without a new
     * request. The *Min values are the lower bounds used to filter picker items, and the *Now
     * values are the peer's current prices, used to preselect a row.
     */
    private String voiceTitle = null;
    private String videoTitle = null;
    private Boolean priceResetEnabled = null;
    private Long generalPrice = null;
    private Long videoPriceMin = 0L, voicePriceMin = 0L;
    private Long voicePriceNow = 0L, videoPriceNow = 0L;
    /**
     * Items built from the config's price lists. Each stays null until a config with prices
     * arrives, and the picker callbacks return early while it is null.
     */
    private MoLiaoChatPriceSettingInfoBean moLiaoChatVideoPriceSettingInfoBean;

    private MoLiaoChatPriceSettingInfoBean moLiaoVoiceChatPriceSettingInfoBean;

    /**
     * Cache state for the price-reset config. getChatSettingInfo reads these three values to
     * decide between sending a request and using the cached values.
     */
    private boolean CHATSETTINGINFO_INIT = false;
    private Long LAST_GET_TIME = null;
    private Long JG_TIME = SIXTY_SECONDS;

    /**
     * Returns the peer id that initBeforeView read. onResume compares it with the deleted-user
     * marker.
     */
    public long getOtherUserId() {
        return userId;
    }

    /**
     * The peer id. It is 0 when the bundle has no such key, because getLong returns 0 as its
     * default.
     */
    private long userId;

    /**
     * Both pickers are built lazily on the first doCall that finds price reset open. Once built
     * they are kept and reused for the life of the activity.
     */
    private OptionsPickerView<MoLiaoChatPriceSettingBean> chatVideoPriceOptions;
    private OptionsPickerView<MoLiaoChatPriceSettingBean> chatVoicePriceOptions;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_private_chat;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    /**
     * Builds the extras that initBeforeView reads. For example, createBundle(42, true) opens a
     * chat with user 42 and shows the gift dialog on entry.
     */
    public static Bundle createBundle(long userId, boolean isShowSendGift) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_CHAT_USER_ID, userId);
        //获取是否展示礼物弹窗
        bundle.putBoolean(EXT_IS_SHOW_SEND_GIFT, isShowSendGift);
        return bundle;
    }

    /**
     * Closes the chat when UserOPT.DEL_USER_ID names this peer, so returning to a chat with a
     * removed user leaves the screen at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UserOPT.DEL_USER_ID != null) {
            if (UserOPT.DEL_USER_ID.equals(getOtherUserId()))
                finish();
        }
    }

    /**
     * Prefers the saved state over the intent extras, so a recreated activity keeps the same peer.
     * It also starts the free-call fetch before any views exist, so that setInputMode(0) in
     * onViewCreated may already find myCallFree set.
     */
    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        userId = bundle.getLong(EXT_CHAT_USER_ID);
        isShowSendGift = bundle.getBoolean(EXT_IS_SHOW_SEND_GIFT, false);
        // The handler is bound to this peer's id. It is registered with TUIKit at the end of
        // onViewCreated and removed again in onDestroyView.
        mIMListener = new IMMessageSendFailedHandler(this, userId);//初始化聊天中发送失败的策略处理类
        initMyCallFree(null);
    }

    /**
     * Free calling is true when the coupon count or, failing that, the vipFree count is positive.
     * A null response gives false. On error, callback receives false but the myCallFree field
     * keeps its old value, so a later setInputMode(int) fetches again.
     */
    private void initMyCallFree(MyCallFreeAble callback) {
        SelfRepository.getInstance().getMyCoupon(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(myCoupon -> {
                    myCallFree = false;
                    if (myCoupon != null) {
                        if (myCoupon.getCoupon() != null && myCoupon.getCoupon() > 0) {
                            myCallFree = true;
                        } else {
                            if (myCoupon.getVipFree() != null && myCoupon.getVipFree() > 0) {
                                myCallFree = true;
                            }
                        }
                    }
                    if (callback != null) {
                        callback.run(myCallFree);
                    }
                }, (e) -> {
                    CentralHub.getService(IToast.class).toastThrowable(e);
                    if (callback != null) {
                        callback.run(false);
                    }
                });
    }

    /**
     * Shows the price text from getMyChatPrice as the input hint. It runs on entry and after each
     * send for self gender 1, so the hint is refreshed every time. A null response leaves the hint
     * as it is, an error sets it to an empty string, and each view in the getter chain is
     * null-checked first.
     */
    private void initMyFreeMsgNum() {
        SelfRepository.getInstance().getMyChatPrice(this.userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(myChatPriceBean -> {
                    if (myChatPriceBean == null) return;
                    String msg = myChatPriceBean.getMsg();
                    if (mChatLayout != null && mChatLayout.getInputLayout() != null &&
                            mChatLayout.getInputLayout().getInputText() != null)
                        mChatLayout.getInputLayout().getInputText().setHint(msg);
                }, (e) -> {
                    CentralHub.getService(IToast.class).toastThrowable(e);
                    if (mChatLayout != null && mChatLayout.getInputLayout() != null &&
                            mChatLayout.getInputLayout().getInputText() != null)
                        mChatLayout.getInputLayout().getInputText().setHint("");
                });
    }

    /**
     * Saves the same two keys that createBundle writes, so initBeforeView reads them the same way
     * from either source.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXT_CHAT_USER_ID, userId);
        outState.putBoolean(EXT_IS_SHOW_SEND_GIFT, isShowSendGift);
    }

    /**
     * Order matters here. Views are bound before use, initDefault runs before the title bar is
     * customised, and initChat sets the ChatInfo before getOtherUserInfo applies peer data. The
     * listeners registered at the end are all removed in onDestroyView.
     */
    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        //修复全屏模式下软键盘遮挡布局的bug
        KeyboardUtils.fixAndroidBug5497(this);
        mChatLayout = findViewById(R.id.cl_chat);
        messageBgIV = findViewById(R.id.iv_message_bg);
        taskCL = findViewById(R.id.cl_task);
        reportCL = findViewById(R.id.tousu);
        initJuBao();
        taskNameTV = findViewById(R.id.tv_task_name);
        rewardTV = findViewById(R.id.tv_reward);
        confirmBTN = findViewById(R.id.btn_confirm);
        closeTaskIV = findViewById(R.id.iv_close_task);
        gamesBN = mChatLayout.findViewById(R.id.bn_games);
        nextMsg = mChatLayout.findViewById(com.qingheapp.live.R.id.next_msg);
        sms_tz = mChatLayout.findViewById(com.qingheapp.live.R.id.sms_tz);
        // Uses the cached SMS config when present. Otherwise it fetches the config first and shows
        // the tips only if the response is non-null.
        sms_tz.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {

                if (txBean != null) {
                    showSmsTips();
                } else {
                    initSms(() -> showSmsTips());
                }
            }
        });
        // Cleared before the first fetch so that a click made before initSms returns takes the
        // fetch path.
        txBean = null;
        initSms(null);
        // Finds the first cached C2C conversation that has unread messages and belongs to a user
        // other than this peer, opens it, and closes this screen. For example, the list [this peer
        // with 3 unread, user 7 with 1 unread] opens user 7. Entries without C2C data or a user
        // are skipped, and when nothing matches a toast is shown.
        nextMsg.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                List<MoLiaoConversation> conversationList = MoLiaoRepository.getInstance().getConversations();
                Long uid = null;
                if (!CollectionUtils.isEmpty(conversationList)) {
                    for (MoLiaoConversation conversation : conversationList) {
                        if (conversation.getC2c() == null) continue;
                        if (conversation.getC2c().getUser() == null) continue;
                        if (conversation.getUnreadNum() > 0 &&
                                userId != conversation.getC2c().getUser().getUserId()
                        ) {
                            uid = conversation.getC2c().getUser().getUserId();
                            break;
                        }
                    }
                }
                if (uid != null && uid > 0) {
                    RouterImpl.getInstance().toPrivateChat(PrivateChatActivity.this, uid, false);
                    finish();
                } else {
                    CentralHub.getService(IToast.class).toastInfo("暂无未读消息~~");
                }
            }
        });
        circleIndicator = mChatLayout.findViewById(R.id.circle_indicator);
        toVideoLL = mChatLayout.findViewById(com.qingheapp.live.R.id.ll_to_video);
        videoContextTV = mChatLayout.findViewById(com.qingheapp.live.R.id.tv_video_context);
        closeVideoIV = mChatLayout.findViewById(com.qingheapp.live.R.id.iv_close_video);
        // Sizes the background to the full screen height so that the blurred portrait set in
        // updateOtherUserInfo covers the screen, whatever the layout does.
        ViewUtils.setViewHeight(messageBgIV, ScreenUtils.getScreenHeight());

        // initDefault must run first, because the message layout, line and title bar customised
        // below are provided by it.
        mChatLayout.initDefault();
        mChatLayout.getMessageLayout().setBackgroundColor(Color.TRANSPARENT);
        mChatLayout.getViewLine().setBackgroundColor(Color.TRANSPARENT);
        mChatLayout.getTitleBar().setBackgroundColor(Color.TRANSPARENT);
        mChatLayout.getTitleBar().getRightIcon().setVisibility(View.GONE);
        mChatLayout.getTitleBar().setLeftIcon(R.mipmap.app_icon_left_return_white);
        mChatLayout.getTitleBar().getMiddleTitle().setVisibility(View.GONE);
        mChatLayout.getTitleBar().getMiddleGroup().setVisibility(View.VISIBLE);
        // The right icon is hidden here and shown again by initChat with the info icon. Tapping it
        // opens the peer's home page.
        mChatLayout.getTitleBar().setOnRightClickListener((ThrottleClickListener) v -> RouterImpl.getInstance().toUserHomeActivity(this, userId));

        // Reports the latest intimacy from the title heart. Each update re-runs updateCallTip, so
        // the video banner appears as soon as intimacy reaches needIntimacy.
        new HeartTitleHelper(this, userId, mChatLayout.getTitleBar().getMiddleGroup(), (helper, intimacy1) -> {
            intimacy = intimacy1;
            updateCallTip();
        });
        // 给消息增加自己的监听器
        TUser myInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // Sends with the retry flag false; the resend path in retryDialog uses true. myInfo is
        // captured once at setup, so a gender change during the session does not affect whether
        // the hint is refreshed.
        mChatLayout.getInputLayout().setMessageHandler(new InputLayout.MessageHandler() {
            @Override
            public void sendMessage(MessageInfo messageInfo) {
                mChatLayout.sendMessage(messageInfo, false);

                if (null != myInfo && myInfo.getGender() == 1) {
                    initMyFreeMsgNum();
                }
            }
        });
        // Mode 0 builds the default menu straight away. getOtherUserInfo and updateOtherUserInfo
        // later switch to the mode that mInputHelper derives.
        setInputMode(0);

        // Tapping an avatar opens the sender's home page, converting the IM id back to a user id.
        // A long press shows the item menu, and tapping the failed-state mark offers a resend.
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemLongClickListener() {
            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                RouterImpl.getInstance().toUserHomeActivity(PrivateChatActivity.this, IDConverterUtil.getUserIdByIMId(messageInfo.getFromUser()));
            }

            @Override
            public void onUserIconLongClick(View view, int position, MessageInfo messageInfo) {
            }

            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                mChatLayout.getMessageLayout().showItemPopMenu(position, messageInfo, view);
            }

            @Override
            public void onFailedStateViewClick(View view, int position, MessageInfo messageInfo) {//重新发送消息
                retryDialog(messageInfo);
            }
        });

        // For self gender 1 the message price hint is fetched once on entry; after that, the
        // message handler above refreshes it.
        TUser selfUserInfoFromLocal = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (selfUserInfoFromLocal != null && selfUserInfoFromLocal.getGender() == 1) {
            initMyFreeMsgNum();
        }

        // The banner is shown only when the config's smash flag is Boolean.TRUE, so a null config
        // or a null flag hides it. Banner position 0 opens the golden egg screen, position 1 opens
        // the box dialog, and any other position is ignored.
        MoLiaoRepository.getInstance().getConfigPreferLocal() //显示游戏信息
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(config -> {
                    boolean isOpenSmash = config != null && Boolean.TRUE.equals(config.getSmash());
                    if (!isOpenSmash) {
                        gamesBN.setVisibility(View.GONE);
                        return;
                    }
                    gamesBN.setVisibility(View.VISIBLE);
                    BannerImageAdapter<RoomBannerBean> adapter = new BannerImageAdapter<RoomBannerBean>(RoomBannerBean.getBannerData()) {
                        @Override
                        public void onBindView(BannerImageHolder holder, RoomBannerBean data, int position, int size) {
                            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            ImageUtil.getInstance().loadImageLocal(PrivateChatActivity.this, data.getImageRes(), holder.imageView, null);
                        }
                    };
                    gamesBN
                            .setAdapter(adapter, true)
                            .addBannerLifecycleObserver(this)
                            .setOrientation(Banner.HORIZONTAL)
                            .setIndicator(circleIndicator, false)
                            .setIndicatorNormalColor(Color.parseColor("#80FFFFFF"))
                            .setIndicatorSelectedColor(Color.parseColor("#FFFFFFFF"))
                            .setIndicatorWidth(SizeUtils.dp2px(4), SizeUtils.dp2px(4));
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

        // The announcement text comes from the locally stored config, with no request.
        ConfigBean configBean = MoLiaoRepository.getInstance().getConfigFromLocal();
        ChatAnnouncementView announcementView = findViewById(R.id.cav_announcement);
        announcementView.setContent(configBean.getChatTips()); //给公告栏设置上公告文字
        // Opened only after the chat layout is configured, and only when the launch bundle asked
        // for it.
        if (isShowSendGift) {
            showSendGiftDialog();
        }
        // initChat sets otherUser synchronously from the local cache; it stays null until the
        // cache-changed event when the peer is not cached.
        initChat();//加载聊天页面数据
        // Fetches peer type, ban state, call threshold, quick words and wechat status in one zip.
        // See getOtherUserInfo.
        getOtherUserInfo(userId);//获取该用户的信息
        //获取任务信息
        if (selfUserInfoFromLocal != null)
            if (selfUserInfoFromLocal.getGender() == 0) {
                updateUserTask(MoLiaoRepository.getInstance().getChatTask());
                MoLiaoRepository.getInstance().getEventBus().register(this);
            } else {
                updateUserTask(null);
            }
        // Hides the video tip at once and reports the close to the server. A failed report only
        // shows a toast, and the tip stays hidden for this session because isShowVideo is false.
        closeVideoIV.setOnClickListener((ThrottleClickListener) v -> {
            toVideoLL.setVisibility(View.GONE);
            isShowVideo = false;
            MoLiaoRepository.getInstance()
                    .closeChatVideoTip(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
        });
        // Tapping the tip starts a video call with no price chosen, so it skips the price picker
        // that doCall can show.
        toVideoLL.setOnClickListener((ThrottleClickListener) v -> callVideo(userId, null));
        // These four registrations are paired with the removals in onDestroyView.
        TUIKit.addIMEventListener(mIMListener);
        ChatController.getInstance().addListener(this);
        SelfRepository.getInstance().getEventBus().register(this);
        UserRepository.getInstance().getEventBus().register(this);

    }

    /**
     * 初始化是否展示心跳
     */
    private void initMyHeartbeat(TUser myInfo) {
        MoLiaoRepository.getInstance()
                .getUserHeartbeatList(Collections.singletonList(userId))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(heartbeatBean -> {
                    if (heartbeatBean != null) {

                        if (heartbeatBean.getUsers().contains(userId)) {
                            mChatLayout.getInputLayout().getInputText().setEnabled(false);
                            mChatLayout.getInputLayout().getInputText().setHint("点个心动开始聊天吧~");

                            mChatLayout.getInputLayout().disableSendTextButton();

                            LinearLayout heartBeatLayout = mChatLayout.getInputLayout().getHeartBeatLayout();
                            heartBeatLayout.setVisibility(View.VISIBLE);
                            heartBeatLayout.setOnClickListener((ThrottleClickListener) v -> {
                                //发送心跳
                                MoLiaoRepository.getInstance()
                                        .heartbeat(userId)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                                        .subscribe(bean -> {
                                            if (bean.getGiftId() == 0) {
                                                mChatLayout.getInputLayout().showSendTextButton();
                                                heartBeatLayout.setVisibility(View.GONE);

                                                mChatLayout.getInputLayout().getInputText().setEnabled(true);
                                                mChatLayout.getInputLayout().getInputText().setHint("");

                                                CentralHub.getService(IToast.class).toastInfo(R.string.app_common_heartbeat_success);
                                            } else {
                                                EffectHelper.getInstance().playHeartbeatEffect(bean.getGiftId(), null);
                                            }
                                        }, CentralHub.getService(IToast.class)::toastThrowable);
                            });


                        }
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);

    }

    /**
     * Needs txBean to be non-null, which both callers ensure. A closed config shows its content as
     * an error toast. An open config asks for confirmation, then sends the notification request
     * and toasts the content of the response; that lambda parameter shadows the field and leaves
     * the field unchanged.
     */
    private void showSmsTips() {
        if (!txBean.getOpen()) {
            CentralHub.getService(IToast.class).toastError(txBean.getContent());
        } else {
            CommonWhiteDialog dialog = new CommonWhiteDialog(PrivateChatActivity.this);
            dialog.setTitle("温馨提示");
            dialog.setContent(txBean.getContent());
            dialog.setConfirm("确定通知");
            dialog.setCancel("暂时不用");
            dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
                @Override
                public void onCancel(CommonWhiteDialog commonWhiteDialog) {
                    commonWhiteDialog.dismiss();
                }

                @Override
                public void onConfirm(CommonWhiteDialog commonWhiteDialog) {
                    commonWhiteDialog.dismiss();
                    CommonRepository.getInstance()
                            .sendSmsNotificationConfig(userId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(PrivateChatActivity.this)))
                            .subscribe(txBean -> {
                                CentralHub.getService(IToast.class).toastInfo(txBean.getContent());
                            }, CentralHub.getService(IToast.class)::toastThrowable);
                }
            });
            dialog.show();
        }
    }

    /**
     * Stores the response in the field even when it is null. The button is made visible only when
     * the config is open, and the runnable runs only for a non-null response, so a null response
     * makes the click do nothing.
     */
    private void initSms(Runnable runnable) {
        CommonRepository.getInstance()
                .getSmsNotificationConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(txBean -> {
                    PrivateChatActivity.this.txBean = txBean;
                    if (txBean != null) {
                        if (txBean.getOpen()) {
                            sms_tz.setVisibility(View.VISIBLE);

                        }
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }


    /**
     * The report button opens the report screen for this peer. The bar hides itself after 5
     * seconds: the task runs on the shared executor and posts the view change to the UI thread.
     * The close icon hides the bar at once and cancels the pending task with cancel(false), which
     * does not interrupt a running task.
     */
    private void initJuBao() {
        findViewById(R.id.btn_confirm1).setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterImpl.getInstance().toReport(PrivateChatActivity.this, userId);
            }
        });
        future = CommonUtil.getScheduledExecutorService().schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    //5s后自动收起
                    runOnUiThread(() -> {
                        reportCL.setVisibility(View.GONE);
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                showJuBao = false;
                if (future != null && !future.isCancelled())
                    future.cancel(false);
            }
        }, 5, TimeUnit.SECONDS);
        findViewById(R.id.iv_close_task1).setOnClickListener(v -> {
            showJuBao = false;
            runOnUiThread(() -> {
                reportCL.setVisibility(View.GONE);
            });
            if (future != null && !future.isCancelled())
                future.cancel(false);

        });
    }

    /**
     * exitChat runs only when the activity is really going away, not on every pause, for example
     * when another screen is opened on top.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() || isDestroyed()) {
            mChatLayout.exitChat();
        }
    }

    /**
     * Removes every listener added in onViewCreated. cancel(true) may interrupt the report
     * auto-hide task if it is running at that moment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TUIKit.removeIMEventListener(mIMListener);
        ChatController.getInstance().removeListener(PrivateChatActivity.this);
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
        SelfRepository.getInstance().getEventBus().unregister(PrivateChatActivity.this);
        UserRepository.getInstance().getEventBus().unregister(PrivateChatActivity.this);
        if (future != null && !future.isCancelled())
            future.cancel(true);
    }

    /**
     * A null task hides the panel. Every listed type uses the same reward text built from name,
     * reward and money type, and only the button's destination differs. A type not listed leaves
     * the previous text and button listener in place but still shows the panel. Closing calls
     * closeChatTask and hides the panel.
     */
    private void updateUserTask(MoLiaoChatTaskInfo task) {
        if (task != null) {
            taskNameTV.setText(R.string.app_private_chat_user_task_title);
            switch (task.getType()) {
                case TaskInfoBean.TYPE_CERTIFY:
                    rewardTV.setText(I18nUtil.formatString(
                            getString(R.string.app_private_chat_user_task_context),
                            task.getName(), task.getReward(),
                            AppConfigUtil.MoneyTypeConvertString(task.getRewardType())));
                    confirmBTN.setOnClickListener((ThrottleClickListener) v -> RouterImpl.getInstance().toAuthentication(this));
                    break;
                case TaskInfoBean.TYPE_USER_VOICE:
                    rewardTV.setText(I18nUtil.formatString(
                            getString(R.string.app_private_chat_user_task_context),
                            task.getName(), task.getReward(),
                            AppConfigUtil.MoneyTypeConvertString(task.getRewardType())));
                    confirmBTN.setOnClickListener((ThrottleClickListener) v -> RouterImpl.getInstance().toVoiceIdentify(this));
                    break;
                case TaskInfoBean.TYPE_USER_INFO_SIGN:
                case TaskInfoBean.TYPE_USER_INFO_BASE:
                case TaskInfoBean.TYPE_USER_INFO_MORE:
                case TaskInfoBean.TYPE_USER_INFO_FINISH:
                case TaskInfoBean.TYPE_REAL_PERSON_VERIFY:
                case TaskInfoBean.TYPE_AVATAR:
                case TaskInfoBean.TYPE_TAG:
                    rewardTV.setText(I18nUtil.formatString(
                            getString(R.string.app_private_chat_user_task_context),
                            task.getName(), task.getReward(),
                            AppConfigUtil.MoneyTypeConvertString(task.getRewardType())));
                    confirmBTN.setOnClickListener((ThrottleClickListener) v -> RouterImpl.getInstance().toUserEditInformation(this));
                    break;
                case TaskInfoBean.TYPE_USER_PHOTO:
                    rewardTV.setText(I18nUtil.formatString(
                            getString(R.string.app_private_chat_user_task_context),
                            task.getName(), task.getReward(),
                            AppConfigUtil.MoneyTypeConvertString(task.getRewardType())));
                    confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
                        TUser selfUserInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                        if (selfUserInfo != null) {
                            RouterImpl.getInstance().toUserAlbumEditActivity(this, selfUserInfo.getUserId());
                        }
                    });
                    break;
            }
            closeTaskIV.setOnClickListener((ThrottleClickListener) v -> {
                MoLiaoRepository.getInstance().closeChatTask();
                taskCL.setVisibility(View.GONE);
            });
            taskCL.setVisibility(View.VISIBLE);
        } else {
            taskCL.setVisibility(View.GONE);
        }
    }

    /**
     * Requires userType to be loaded, and returns silently for a blacklisted peer. For example,
     * with intimacy 3.2, needIntimacy 3.0 and userType 0, this goes to CallHelper.callVideo with
     * the picked price, or null. Type 1 loads the user, starts match type 2 and then opens the
     * video room. The loader is hidden in doFinally on both success and error, and errors go to
     * CallHelper.onCallError.
     */
    private void callVideo(long userId, Integer price) {
        if (userType == null)
            return;
        if (inMyBlack(userId)) return;
        if (needIntimacy != null && intimacy >= needIntimacy) {
            switch (userType) {
                case 0:
                    CallHelper.getInstance().callVideo(PrivateChatActivity.this, PrivateChatActivity.this, userId, false, () -> needIntimacy, price);
                    break;
                case 1:
                    CentralHub.getService(ILoading.class).showLoading();
                    UserRepository.getInstance()
                            .getUserInfoPreferLocal(userId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(userInfo -> MoLiaoMatchRepository.getInstance()
                                    .start(2)
                                    .map(object -> userInfo)
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(
                                    userInfo -> RouterImpl.getInstance().toCallVideoRoom(
                                            this,
                                            userInfo,
                                            1,
                                            1,
                                            true
                                    ),
                                    throwable -> CallHelper.getInstance().onCallError(this, userId, throwable, () -> needIntimacy)
                            );
                    break;
                default:
                    CommonUtil.debugThrow("Wrong user type: " + userType);
                    break;
            }
        } else {
            if (needIntimacy != null) {
                CallHelper.getInstance().showIntimacyDialog(PrivateChatActivity.this, userId, needIntimacy);
            }
        }
    }

    /**
     * Same gates and branches as callVideo, but type 1 starts match type 1 and opens the voice
     * room instead.
     */
    private void callVoice(long userId, Integer price) {
        if (userType == null)
            return;
        if (inMyBlack(userId)) return;
        if (needIntimacy != null && intimacy >= needIntimacy) {
            switch (userType) {
                case 0:
                    CallHelper.getInstance().callVoice(PrivateChatActivity.this, this, userId, false, () -> needIntimacy, price);
                    break;
                case 1:
                    CentralHub.getService(ILoading.class).showLoading();
                    UserRepository.getInstance()
                            .getUserInfoPreferLocal(userId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(userInfo -> MoLiaoMatchRepository.getInstance()
                                    .start(1)
                                    .map(object -> userInfo)
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(
                                    userInfo -> RouterImpl.getInstance().toCallVoiceRoom(
                                            this,
                                            userInfo,
                                            1,
                                            1,
                                            true
                                    ),
                                    throwable -> CallHelper.getInstance().onCallError(this, userId, throwable, () -> needIntimacy)
                            );
                    break;
                default:
                    CommonUtil.debugThrow("Wrong user type: " + userType);
                    break;
            }
        } else {
            if (needIntimacy != null) {
                CallHelper.getInstance().showIntimacyDialog(PrivateChatActivity.this, userId, needIntimacy);
            }
        }
    }

    /**
     * Checks the shared black-user set. initChat adds the peer to it when the server reports a
     * blacklist relation, which makes both call paths refuse afterwards.
     */
    private boolean inMyBlack(long userId) {
        return AnnouncementManager.getInstance().getBlackUserSet().contains(userId);
    }

    /**
     * The blacklist check is asynchronous. When it reports true, it disables every input action,
     * clears and locks the text field, and removes custom actions. The rest runs synchronously: it
     * builds the ChatInfo from the peer's IM id, using the cached show name or an empty string.
     */
    private void initChat() {
        Api.inFriendBlacklists(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    InFriendBlacklists data = bean;
                    if (data.getInFriendBlacklist()) {
                        AnnouncementManager.getInstance().getBlackUserSet().add(userId);
                        //禁用 inputLayout
                        CentralHub.getService(IToast.class).toastError("黑名单用户无法交流~");
                        mChatLayout.getInputLayout().disableSend(true);
                        mChatLayout.getInputLayout().disableAudioInput(true);
                        mChatLayout.getInputLayout().disableMoreInput(true);
                        mChatLayout.getInputLayout().disableCaptureAction(true);
                        mChatLayout.getInputLayout().disableSendFileAction(true);
                        mChatLayout.getInputLayout().disableVideoRecordAction(true);
                        mChatLayout.getInputLayout().disableSendPhotoAction(true);
                        mChatLayout.getInputLayout().getInputText().setText("");
                        mChatLayout.getInputLayout().getInputText().setEnabled(false);
                        mChatLayout.getInputLayout().clearCustomActionList();
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
        // The single-id lookup may give null as its only element when the peer is not cached. That
        // case is handled by an empty chat name, and otherUser stays null.
        TUser user = (TUser) UserRepository.getInstance()
                .getUserInfosNullable(Collections.singletonList(userId))
                .get(0);
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setId(IDConverterUtil.getIMIdByUserId(userId));
        if (user != null) {
            chatInfo.setChatName(user.getShowName());
        } else {
            chatInfo.setChatName("");
        }
        chatInfo.setType(1);
        mChatLayout.setChatInfo(chatInfo, this);
        mChatLayout.getTitleBar().getRightIcon().setVisibility(View.VISIBLE);
        mChatLayout.getTitleBar().getRightIcon().setImageResource(R.mipmap.app_club_info_icon);

        // Assigning otherUser before updateOtherUserInfo matters, because that method reads the
        // field rather than a parameter.
        otherUser = user;
        updateOtherUserInfo();
    }

    /**
     * All seven requests must succeed before anything is applied; any single failure only shows a
     * toast. Results are packed into an Object[] in argument order, so indexes 0 to 6 must match
     * the casts below. Quick words are requested with a limit of 3.
     */
    private void getOtherUserInfo(long userId) {
        Single.zip(
                MoLiaoRepository.getInstance().isChatVideoTipClosed(userId),
                MoLiaoRepository.getInstance().getUserType(Collections.singletonList(userId)),
                MoLiaoRepository.getInstance().banState(Collections.singletonList(userId)),
                MoLiaoRepository.getInstance().getUserCallRequirement(userId),
                MoLiaoRepository.getInstance().getFirstQuickWords(userId, 3),
                MoLiaoRepository.getInstance().wechatIsSet(userId),
                MoLiaoRepository.getInstance().wechatView(userId),
                (isChatVideoTipClosed, typeBean, banState, userCallRequirement, quickWordBeans, haveBean, viewBean) -> new Object[]{
                        isChatVideoTipClosed, typeBean, banState, userCallRequirement, quickWordBeans, haveBean, viewBean
                }
        ).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(objects -> {
                    // For example, isChatVideoTipClosed = false gives isShowVideo = true, so
                    // updateCallTip may show the banner.
                    isShowVideo = !((boolean) objects[0]);
                    TypeBean typeBean = (TypeBean) objects[1];
                    // Only the first entry is read, because a single id was requested.
                    userType = typeBean.getUsers()[0].getType();
                    BanStateBean banStateBean = (BanStateBean) objects[2];
                    BanStateBean.UserBean ban = banStateBean.getUsers()[0];
                    IntimacyBean userCallRequirement = (IntimacyBean) objects[3];
                    // Replaces the 3.0 default, and the input layout receives both values so it
                    // can reflect the gate.
                    needIntimacy = userCallRequirement.getIntimacy();
                    updateCallTip();
                    mChatLayout.getInputLayout().setIntimacy(intimacy, needIntimacy);
                    // For a banned peer, the conversation is deleted, a toast is shown and the
                    // screen closes. finish does not return, so the lines below still run on the
                    // finishing activity.
                    if (ban.getBanned()) {
                        //删除会话
                        MoLiaoRepository.getInstance().deleteC2CConversation(ban.getUserId())
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(Functions.emptyConsumer(), CentralHub.getService(IToast.class)::toastThrowable);
                        CentralHub.getService(IToast.class).toastInfo(R.string.app_message_user_is_ban);
                        finish();
                    }
                    List<String> quickWords = (List<String>) objects[4];
                    // An empty list hides the whole quick-word row. Otherwise the row is rebuilt
                    // from scratch, so repeated calls do not add duplicate chips.
                    if (quickWords.isEmpty()) {
                        mChatLayout.getQuickHSL().setVisibility(View.GONE);
                    } else {
                        mChatLayout.getQuickHSL().setVisibility(View.VISIBLE);
                        mChatLayout.getQuickLL().removeAllViews();
                        for (String word : quickWords) {
                            mChatLayout.getQuickLL().addView(createQuickView(word));
                        }
                    }

                    // 更新 input_layout
                    mInputHelper.setOtherSet(((HaveBean) objects[5]).isHave());
                    // A view status of 2 counts as bought for the helper's mode decision.
                    mInputHelper.setBuy(((ViewBean) objects[6]).getStatus() == 2);
                    // Looks up the peer by userId, so otherUser need not be loaded yet.
                    TUserIntimacyInfo tUserIntimacyInfo = (TUserIntimacyInfo) UserRepository.getInstance().getUserIntimacyInfosNullable(Collections.singleton(userId), false).get(0);
                    if (tUserIntimacyInfo != null) {
                        mInputHelper.setIntimacyNow(tUserIntimacyInfo.getIntimacy());
                    }
                    // Applies the mode now that the helper holds the wechat and intimacy facts.
                    setInputMode(mInputHelper.getInputMode());
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Called from initChat and from the cache-changed event. A present peer sets the blurred
     * portrait background and the nickname. The helper receives otherUser even when it is null.
     * The input menu, call tip and call price are then refreshed from the new state.
     */
    private void updateOtherUserInfo() {
        if (otherUser != null) {
            ImageUtil.getInstance().loadImageBlur(this, otherUser.getPortrait(), messageBgIV, 4, 8, null);
            mChatLayout.getChatInfo().setChatName(otherUser.getNickName());
        }
        mInputHelper.setOtherUser(otherUser);
        if (otherUser != null) {
            TUserIntimacyInfo tUserIntimacyInfo = (TUserIntimacyInfo) UserRepository.getInstance().getUserIntimacyInfosNullable(Collections.singleton(otherUser.getUserId()), false).get(0);
            if (tUserIntimacyInfo != null) {
                mInputHelper.setIntimacyNow(tUserIntimacyInfo.getIntimacy());
            }
        }
        setInputMode(mInputHelper.getInputMode());
        updateCallTip();
        updateCallPrice();
    }

    /**
     * Runs at most until one price arrives, and only when self gender is 1 and peer gender is 0.
     * If the call dialog is already open, the fetched prices replace the -1 placeholders it was
     * given.
     */
    private void updateCallPrice() {
        if (otherUser != null && callPrice == null) {
            TUser selfInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            if (selfInfo == null) {
                return;
            }
            if (selfInfo.getGender() == 1 && otherUser.getGender() == 0) {
                MoLiaoRepository.getInstance().getUserCallPrice(otherUser.getUserId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(callPrice -> {
                            this.callPrice = callPrice;
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_COMMON_LIST);
                            if (fragment != null) {
                                ((CallVideoAndVoiceDialog) fragment).setPrice(this.callPrice.getVideo(), this.callPrice.getVoice());
                            }
                        }, CentralHub.getService(IToast.class)::toastThrowable);
            }
        }
    }

    /**
     * The banner needs all four conditions: a known threshold, intimacy at or above it, a loaded
     * peer, and a tip that has not been closed. Peer gender 0 selects the _female text and the nv
     * background; any other gender selects the male variants.
     */
    private void updateCallTip() {
        if (needIntimacy != null && intimacy >= needIntimacy && otherUser != null && isShowVideo) {
            toVideoLL.setVisibility(View.VISIBLE);
            videoContextTV.setText(getString(otherUser.getGender() == 0 ? R.string.app_private_call_video_tip_female : R.string.app_private_call_video_tip_male));
            toVideoLL.setBackgroundResource(otherUser.getGender() == 0 ? R.mipmap.app_message_chat_user_to_video_link_nv_bg : R.mipmap.app_message_chat_user_to_video_link_nan_bg);
        } else {
            toVideoLL.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one chip for the quick-word row. Tapping it sends the text as a message and hides the
     * whole row, so only one quick word can be sent from the row.
     */
    private View createQuickView(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#242A38"));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setPadding(SizeUtils.dp2px(15), SizeUtils.dp2px(6), SizeUtils.dp2px(15), SizeUtils.dp2px(6));
        textView.setBackgroundResource(R.drawable.app_user_first_quick_word_bg);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMarginStart(SizeUtils.dp2px(6));
        textView.setLayoutParams(layoutParams);
        textView.setOnClickListener((ThrottleClickListener) v -> {
            mChatLayout.sendMessage(MessageInfoUtil.buildTextMessage(text), false);
            mChatLayout.getQuickHSL().setVisibility(View.GONE);
        });
        return textView;
    }

    /**
     * While myCallFree is unknown, the menu is built at once with the paid call icon and rebuilt
     * with force once the fetch returns. For example, the first setInputMode(0) builds because
     * inputMode is -1, and the later callback calls setInputMode(0, true, true). Since every path
     * here forces, the menu is rebuilt each time.
     */
    private void setInputMode(int mode) {
        if (myCallFree == null) {
            setInputMode(mode, false, false);
            initMyCallFree(myCallFree -> setInputMode(mode, myCallFree, true));
        } else {
            setInputMode(mode, myCallFree, true);
        }
    }

    /**
     * Rebuilds only when the mode changes or b forces it. The menu is cleared first and then
     * refilled in display order: album, wechat (modes 1 and 2 only), call, gift, emoji, and quick
     * words when enabled. Mode 2 passes false to the wechat helper and mode 1 passes true.
     */
    public void setInputMode(int mode, boolean callFree, boolean b) {
        if (inputMode != mode || b) {
            inputMode = mode;
            mChatLayout.getInputLayout().removeAllInputMoreMenu();
            mChatLayout.getInputLayout().setIconAndVoiceClickListener(this);
            switch (mode) {
                // Although it is listed first, default matches every mode except 1 and 2,
                // including the initial 0.
                default: {
                    mChatLayout.getInputLayout().disableMoreInput(true);
                    mChatLayout.getInputLayout().disableEmojiInput(true);
                    mChatLayout.getInputLayout().addInputMoreMenu(ChatMenuUtil.createImageMenu(this, R.mipmap.app_chat_input_album, v -> mChatLayout.getInputLayout().startSendPhoto()));//相册
                    initCallView(callFree);
                    mChatLayout.getInputLayout().addInputMoreMenu(new ChatMenuGiftHelper(this, v -> showSendGiftDialog()).getView());//礼物
                    mChatLayout.getInputLayout().addInputMoreMenu(ChatMenuUtil.createImageMenu(this, R.mipmap.app_chat_input_emoji, v -> mChatLayout.getInputLayout().handleEmojiClicked()));//emoji
                    //是否开启快捷语
                    if (MoLiaoRepository.getInstance().isQuickWordsOpen())
                        mChatLayout.getInputLayout().addInputMoreMenu(ChatMenuUtil.createImageMenu(this, R.mipmap.app_chat_input_quick, v -> showUserOftenWordDialog()));//快捷词
                    break;
                }
                case 2: {
                    mChatLayout.getInputLayout().disableMoreInput(true);
                    mChatLayout.getInputLayout().disableEmojiInput(true);
                    mChatLayout.getInputLayout().addInputMoreMenu(ChatMenuUtil.createImageMenu(this, R.mipmap.app_chat_input_album, v -> mChatLayout.getInputLayout().startSendPhoto()));//相册
                    mChatLayout.getInputLayout().addInputMoreMenu(new ChatMenuWechatHelper(this, false, v -> WechatViewHandler.wechatView(PrivateChatActivity.this, this.userId)).getView());//微信
                    initCallView(callFree);
                    mChatLayout.getInputLayout().addInputMoreMenu(new ChatMenuGiftHelper(this, v -> showSendGiftDialog()).getView());//礼物
                    mChatLayout.getInputLayout().addInputMoreMenu(ChatMenuUtil.createImageMenu(this, R.mipmap.app_chat_input_emoji, v -> mChatLayout.getInputLayout().handleEmojiClicked()));//emoji
                    //是否开启快捷语
                    if (MoLiaoRepository.getInstance().isQuickWordsOpen())
                        mChatLayout.getInputLayout().addInputMoreMenu(ChatMenuUtil.createImageMenu(this, R.mipmap.app_chat_input_quick, v -> showUserOftenWordDialog()));//快捷词
                    break;
                }
                case 1: {
                    mChatLayout.getInputLayout().disableMoreInput(true);
                    mChatLayout.getInputLayout().disableEmojiInput(true);
                    mChatLayout.getInputLayout().addInputMoreMenu(ChatMenuUtil.createImageMenu(this, R.mipmap.app_chat_input_album, v -> mChatLayout.getInputLayout().startSendPhoto()));//相册
                    mChatLayout.getInputLayout().addInputMoreMenu(new ChatMenuWechatHelper(this, true, v -> WechatViewHandler.wechatView(PrivateChatActivity.this, this.userId)).getView());//微信
                    initCallView(callFree);
                    mChatLayout.getInputLayout().addInputMoreMenu(new ChatMenuGiftHelper(this, v -> showSendGiftDialog()).getView());//礼物
                    mChatLayout.getInputLayout().addInputMoreMenu(ChatMenuUtil.createImageMenu(this, R.mipmap.app_chat_input_emoji, v -> mChatLayout.getInputLayout().handleEmojiClicked()));//emoji
                    //是否开启快捷语
                    if (MoLiaoRepository.getInstance().isQuickWordsOpen())
                        mChatLayout.getInputLayout().addInputMoreMenu(ChatMenuUtil.createImageMenu(this, R.mipmap.app_chat_input_quick, v -> showUserOftenWordDialog()));//快捷词
                    break;
                }
            }
        }
    }

    /**
     * The two branches differ only in the icon. Both open the call dialog once userType and
     * needIntimacy are known; for example, intimacy 1.0 against 3.0 passes isIntimacyLow = true.
     */
    private void initCallView(boolean callFree) {
        if (callFree) {
            mChatLayout.getInputLayout().addInputMoreMenu(ChatMenuUtil.createImageMenu(this, R.mipmap.app_chat_input_call_free, v -> {
                if (userType == null) return;
                if (needIntimacy == null) return;
                showCallVideoAndVoiceDialog(intimacy < needIntimacy);
            }));
        } else {
            mChatLayout.getInputLayout().addInputMoreMenu(ChatMenuUtil.createImageMenu(this, R.mipmap.app_chat_input_call, v -> {
                if (userType == null) return;
                if (needIntimacy == null) return;
                showCallVideoAndVoiceDialog(intimacy < needIntimacy);
            }));
        }
    }

    /**
     * Resends the same MessageInfo with the retry flag true, unlike a first send.
     */
    private void retryDialog(MessageInfo msgInfo) {
        if (retryDialog == null) {
            retryDialog = new CommonWhiteDialog(this);
            retryDialog.setTitle(getString(R.string.app_common_dialog_title));
            retryDialog.setContent(getString(R.string.app_dialog_retry_send_message));
        }
        retryDialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                mChatLayout.sendMessage(msgInfo, true);
            }
        });
        retryDialog.show();
    }

    /**
     * showNow commits the fragment synchronously, so a quick second call already finds the tag and
     * does nothing.
     */
    public void showSendGiftDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEND_GIFT) == null) {
            SendGiftDialog.newInstance(
                    1,
                    null,
                    userId
            ).showNow(getSupportFragmentManager(), FRAGMENT_TAG_SEND_GIFT);
        }
    }

    /**
     * Gift shortfalls pass the peer's id, while the box dialogs below pass null.
     */
    @Override
    public void giftDialogNotEnoughMoney() {
        NotEnoughMoneyManager.getInstance().onNotEnoughMoneyWithUserId(userId);
    }


    @Override
    public void giftDialogSendSuccess(RoomGiftKnapsackListBean bean) {
    }

    @Override
    public void getGiftOtherListener() {
        showGiftNumInputDialog();
    }

    private void showGiftNumInputDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEND_GIFT_NUM_INPUT) == null) {
            GiftNumInputDialog.newInstance().showNow(getSupportFragmentManager(), FRAGMENT_TAG_SEND_GIFT_NUM_INPUT);
        }
    }


    /**
     * Forwards the typed amount to the gift dialog if it is still attached; otherwise the number
     * is dropped.
     */
    @Override
    public void onGiftNumInputDialogNum(GiftNumInputDialog dialog, int num) {
        SendGiftDialog sendGiftDialog = (SendGiftDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEND_GIFT);
        if (sendGiftDialog != null) {
            sendGiftDialog.setGiftNum(num);
        }
    }

    //对接盲盒接口
    private void showBoxDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BOX) == null) {
            RoomBoxDialog.newInstance(true).showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX);
        }
    }

    /**
     * The box dialog's requests open the create, record or notice dialogs, each guarded by its own
     * tag.
     */
    @Override
    public void roomBoxDialogCreate() {
        showBoxCreateDialog();
    }

    @Override
    public void roomBoxDialogRecord(RoomGameBoxLogBean log) {
        showBoxRecordDialog(log);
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
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BOX_CREATE) == null) {
            RoomBoxCreateDialog.newInstance(true).showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX_CREATE);
        }
    }

    /**
     * Tells the open box dialog that a box was created so it can react; nothing happens if it has
     * been closed.
     */
    @Override
    public void roomBoxCreateDialogSuccess() {
        RoomBoxDialog roomBoxDialog = (RoomBoxDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BOX);
        if (roomBoxDialog != null) {
            roomBoxDialog.onBoxCreateSuccess();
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

    private void showBoxRecordDialog(RoomGameBoxLogBean log) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BOX_RECORD) == null) {
            RoomBoxOpenRecordDialog.newInstance(log).showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX_RECORD);
        }
    }

    private void showBoxNoticeDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BOX_NOTICE) == null) {
            RoomBoxNoticeDialog.newInstance().showNow(getSupportFragmentManager(), FRAGMENT_TAG_BOX_NOTICE);
        }
    }

    /**
     * Opens the gift detail for this peer. The final true argument is the same in every call from
     * here.
     */
    private void showShowGiftDetailDialog(int pageId, int position, GiftShopItemBean item, boolean hideSend) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SHOW_GIFT_DETAIL_DIALOG) == null) {
            ShowGiftDetailDialog.newInstance(
                    pageId, position, item, userId, hideSend, true
            ).showNow(getSupportFragmentManager(), FRAGMENT_TAG_SHOW_GIFT_DETAIL_DIALOG);
        }
    }

    /**
     * Opens the quick-word list. A chosen word comes back through sendQuickWord.
     */
    public void showUserOftenWordDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_USER_QUICK_WORD) == null) {
            UserOftenWordDialog.newInstance().showNow(getSupportFragmentManager(), FRAGMENT_TAG_USER_QUICK_WORD);
        }
    }

    /**
     * 选择了快捷语
     */
    @Override
    public void sendQuickWord(String value) {
        mChatLayout.sendMessage(MessageInfoUtil.buildTextMessage(value), false);//快捷语直接发送
    }

    /**
     * -1 is passed for both prices while callPrice is unknown; updateCallPrice sends the real
     * values to the open dialog later.
     */
    public void showCallVideoAndVoiceDialog(boolean isIntimacyLow) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_COMMON_LIST) == null) {
            int videoPrice, voicePrice;
            if (callPrice == null) {
                videoPrice = voicePrice = -1;
            } else {
                videoPrice = callPrice.getVideo();
                voicePrice = callPrice.getVoice();
            }
            CallVideoAndVoiceDialog.newInstance(userId, isIntimacyLow, videoPrice, voicePrice)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_COMMON_LIST);
        }
    }

    /**
     * The dialog's buttons map to doCall types, 0 for voice and 1 for video.
     */
    @Override
    public void callVoiceOnclickListener() {
        doCall(userId, 0);
    }

    @Override
    public void callVideoOnclickListener() {
        doCall(userId, 1);
    }


    /**
     * Receives the free-call result from initMyCallFree: false on error or when no positive count
     * is found.
     */
    interface MyCallFreeAble {
        void run(Boolean myCallFree);
    }


    /**
     * onOpen and onNotOpen are exclusive, chosen by priceResetEnabled, and onData runs after
     * either one.
     */
    private interface PriceResetCallback {
        void onOpen();

        void onNotOpen();

        default void onData() {
        }

    }

    /**
     * For callers that only need onData, since the open and not-open hooks default to doing
     * nothing.
     */
    private interface OnPriceResetData extends PriceResetCallback {

        @Override
        default void onOpen() {
        }

        @Override
        default void onNotOpen() {
        }

        @Override
        void onData();
    }


    private void getChatSettingInfo(PriceResetCallback call) {
        Log.d("TAG", "getChatSettingInfo: ");
        // CHATSETTINGINFO_INIT and LAST_GET_TIME are only set together in
        // initUserPriceResettingConfig. Once the first config response arrives, every later call
        // takes the cached branch below for the rest of this activity's life. Before that,
        // LAST_GET_TIME is null and the request is always sent. If the request fails, the callback
        // is never invoked.
        if (!CHATSETTINGINFO_INIT && (LAST_GET_TIME == null || System.currentTimeMillis() - LAST_GET_TIME > JG_TIME)) {
            MoLiaoRepository.getInstance()
                    .getUserPriceresttingConfig(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(bean -> initUserPriceResettingConfig(bean, call), CentralHub.getService(IToast.class)::toastThrowable);
        } else {
            // The cached branch reapplies the stored titles to any picker that exists before
            // dispatching.
            if (this.chatVideoPriceOptions != null) {
                this.chatVideoPriceOptions.setTitleText(videoTitle);
            }
            if (chatVoicePriceOptions != null) {
                chatVoicePriceOptions.setTitleText(voiceTitle);
            }

            if (Boolean.TRUE.equals(priceResetEnabled)) {
                call.onOpen();
            } else {
                call.onNotOpen();
            }
            call.onData();
        }
    }

    /**
     * Type 1 fills the video list and type 2 the voice list, each limited by its own lower bound.
     */
    private void initVideoPricePicker() {
        initNowOptionsPicker(chatVideoPriceOptions, moLiaoChatVideoPriceSettingInfoBean, 1, videoPriceMin);
    }

    private void initVoicePricePicker() {

        initNowOptionsPicker(chatVoicePriceOptions, moLiaoVoiceChatPriceSettingInfoBean, 2, voicePriceMin);
    }

    /**
     * Returns early while the picker or the bean is missing. Otherwise it keeps items whose value
     * is at or above minLimit, stores the source items per type, and preselects the current price.
     * For example, items [0, 10, 20] with minLimit 10 and a current price of 20 show [10, 20] with
     * index 1. A missing price selects row 0, and an exception leaves the selection unchanged.
     */
    private void initNowOptionsPicker(OptionsPickerView<MoLiaoChatPriceSettingBean> optionsPickerView, MoLiaoChatPriceSettingInfoBean bean, int type, long minLimit) {
        if (optionsPickerView == null || bean == null) return;
        List<MoLiaoChatPriceSettingInfoBean.ItemBean> allItems = bean.getItems();
        List<MoLiaoChatPriceSettingInfoBean.ItemBean> nowDataSet = new ArrayList<>();
        List<MoLiaoChatPriceSettingBean> nowDataSetShow = new ArrayList<>();
        for (MoLiaoChatPriceSettingInfoBean.ItemBean itemBean : allItems) {
            if (itemBean.getValue() >= minLimit) {
                MoLiaoChatPriceSettingBean shownItem = new MoLiaoChatPriceSettingBean();
                shownItem.setChoosable(itemBean.isChoosable());
                shownItem.setDesc(itemBean.getDesc());
                shownItem.setValue(itemBean.getValue());
                nowDataSetShow.add(shownItem);
                nowDataSet.add(itemBean);
            }
        }

        if (type == 1) {
            nowVideoSetting = nowDataSet;
        } else {
            nowVoiceSetting = nowDataSet;
        }
        //复位选中位置
        optionsPickerView.setPicker(nowDataSetShow);
        try {
            int index = 0;
            if (type == 1) {
                index = nowDataSetShow.stream().map(MoLiaoChatPriceSettingInfoBean.ItemBean::getValue).collect(Collectors.toList()).indexOf(videoPriceNow);

            } else {
                index = nowDataSetShow.stream().map(MoLiaoChatPriceSettingInfoBean.ItemBean::getValue).collect(Collectors.toList()).indexOf(voicePriceNow);
            }
            optionsPickerView.setSelectOptions(index < 0 ? 0 : index);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Built once. A selection is mapped back through nowVideoSetting; an unchoosable item shows a
     * toast and a choosable one starts a video call at that price. A config request follows that
     * passes no callback, so it only refreshes the cache, the titles and the picker data.
     */
    private void initVideoOptionsPicker() {
        if (this.chatVideoPriceOptions == null) {
            this.chatVideoPriceOptions = new OptionsPickerBuilder(this, (options1, option2, option3, v) -> {
                if (moLiaoChatVideoPriceSettingInfoBean == null) return;
                MoLiaoChatPriceSettingInfoBean.ItemBean data = nowVideoSetting.get(options1);
                if (!data.isChoosable()) {
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_activity_recharge_setting_show_input_out);
                    return;
                }
                setChatVideoPrice(data.getValue());
            }).setItemVisibleCount(5)
                    .setSelectOptions(0).build();
            //获取配置
            MoLiaoRepository.getInstance()
                    .getUserPriceresttingConfig(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(bean -> initUserPriceResettingConfig(bean, null), CentralHub.getService(IToast.class)::toastThrowable);
        }

    }

    /**
     * Marks the config as cached and timestamps it. priceResetEnabled needs both the enable flag
     * and a non-null price config. Titles are built only for pickers that already exist: a price
     * of 0 uses the null-price string, and otherwise, for example 30, the formatted price. Both
     * get the "当前:" prefix. Without a price config, the items and pickers are left untouched.
     */
    private void initUserPriceResettingConfig(ResetPriceConfigBean bean, PriceResetCallback call) {
        Log.d("TAG", "当前用户价格: " + JSON.toJSONString(bean));
        com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean config = bean.getPrices();
        CHATSETTINGINFO_INIT = true;
        LAST_GET_TIME = System.currentTimeMillis();
        priceResetEnabled = bean.getEnable() && config != null;
        if (this.chatVideoPriceOptions != null) {
            videoTitle = bean.getVideo() == 0 ? getString(R.string.app_activity_recharge_setting_show_input_price_null) : I18nUtil.formatString(getString(R.string.app_activity_recharge_setting_show_input_voice), bean.getVideo());
            videoTitle = "当前:" + videoTitle;
            this.chatVideoPriceOptions.setTitleText(videoTitle);
        }
        if (chatVoicePriceOptions != null) {
            voiceTitle = bean.getVoice() == 0 ? getString(R.string.app_activity_recharge_setting_show_input_price_null) : I18nUtil.formatString(getString(R.string.app_activity_recharge_setting_show_input_voice), bean.getVoice());
            voiceTitle = "当前:" + voiceTitle;
            chatVoicePriceOptions.setTitleText(voiceTitle);
        }

        if (config != null) {
            List<Long> videoPrices = config.getVideo();
            List<Long> voicePrices = config.getVoice();

            //取资费下限
            Long videoMin = 0L;
            Long voiceMin = 0L;
            for (Long item : videoPrices) {
                videoMin = Long.min(videoMin, item);
            }
            for (Long item : voicePrices) {
                voiceMin = Long.min(voiceMin, item);
            }
            videoPriceMin = videoMin;
            voicePriceMin = voiceMin;

            // Stored before the pickers are filled, because initNowOptionsPicker uses these values
            // to choose the preselected row.
            videoPriceNow = bean.getVideo();
            voicePriceNow = bean.getVoice();

            //初始化数据
            initVideoChatPriceSettingInfoBean(bean);
            initVoiceChatPriceSettingInfoBean(bean);
            initVideoPricePicker();
            initVoicePricePicker();
        }
        // Request paths that came from doCall pass a callback. The picker-builder requests pass
        // null and only refresh the cached state.
        if (call != null) {
            if (priceResetEnabled) {
                call.onOpen();
            } else {
                call.onNotOpen();
            }
            call.onData();
        }
    }

    /**
     * Requires getPrices to be non-null, which the caller checks. Each price becomes a choosable
     * item, labelled with the free string when it is 0 and with the formatted price otherwise.
     */
    private void initVideoChatPriceSettingInfoBean(ResetPriceConfigBean bean) {
        List<Long> prices = bean.getPrices().getVideo();
        List<MoLiaoChatPriceSettingInfoBean.ItemBean> itemBeans = new ArrayList<>(prices.size());
        for (Long l : prices) {
            MoLiaoChatPriceSettingInfoBean.ItemBean itemBean = new MoLiaoChatPriceSettingInfoBean.ItemBean();
            itemBean.setValue(l);
            itemBean.setChoosable(true);
            itemBean.setDesc((l == 0L) ? Utils.getApp().getString(com.qingheapp.live.R.string.datacenter_mo_liao_chat_price_setting_free) : I18nUtil.formatString(Utils.getApp().getString(com.qingheapp.live.R.string.datacenter_mo_liao_chat_price_setting_price), l));
            itemBeans.add(itemBean);
        }
        MoLiaoChatPriceSettingInfoBean moLiaoChatPriceSettingInfoBean = new MoLiaoChatPriceSettingInfoBean();
        moLiaoChatPriceSettingInfoBean.setItems(itemBeans);
        this.moLiaoChatVideoPriceSettingInfoBean = moLiaoChatPriceSettingInfoBean;
    }

    /**
     * Same construction as the video items, from the voice price list.
     */
    private void initVoiceChatPriceSettingInfoBean(ResetPriceConfigBean bean) {
        List<Long> prices = bean.getPrices().getVoice();
        List<MoLiaoChatPriceSettingInfoBean.ItemBean> itemBeans = new ArrayList<>(prices.size());
        for (Long l : prices) {
            MoLiaoChatPriceSettingInfoBean.ItemBean itemBean = new MoLiaoChatPriceSettingInfoBean.ItemBean();
            itemBean.setValue(l);
            itemBean.setChoosable(true);
            itemBean.setDesc((l == 0L) ? Utils.getApp().getString(com.qingheapp.live.R.string.datacenter_mo_liao_chat_price_setting_free) : I18nUtil.formatString(Utils.getApp().getString(com.qingheapp.live.R.string.datacenter_mo_liao_chat_price_setting_price), l));
            itemBeans.add(itemBean);
        }
        MoLiaoChatPriceSettingInfoBean moLiaoChatPriceSettingInfoBean = new MoLiaoChatPriceSettingInfoBean();
        moLiaoChatPriceSettingInfoBean.setItems(itemBeans);
        Log.d("TAG", "initVoiceChatPriceSettingInfoBean: " + JSON.toJSONString(itemBeans));
        this.moLiaoVoiceChatPriceSettingInfoBean = moLiaoChatPriceSettingInfoBean;
    }

    /**
     * Passes the picked price into callVideo, which applies the usual blacklist and intimacy gates
     * before calling.
     */
    private void setChatVideoPrice(Long value) {
        callVideo(userId, value.intValue());
    }

    /**
     * Same as the video picker, except that an unchoosable item whose getRatting is TRUE shows a
     * different toast.
     */
    private void initVoiceOptionsPicker() {
        if (this.chatVoicePriceOptions == null) {
            this.chatVoicePriceOptions = new OptionsPickerBuilder(this, (options1, option2, option3, v) -> {
                if (moLiaoVoiceChatPriceSettingInfoBean == null) return;
                MoLiaoChatPriceSettingInfoBean.ItemBean data = nowVoiceSetting.get(options1);
                if (!data.isChoosable()) {
                    if (Boolean.TRUE.equals(data.getRatting())) {
                        CentralHub.getService(IToast.class).toastInfo(R.string.app_activity_recharge_setting_show_input_out_ratting);
                    } else
                        CentralHub.getService(IToast.class).toastInfo(R.string.app_activity_recharge_setting_show_input_out);
                    return;
                }
                setChatVoicePrice(data.getValue());
            }).setItemVisibleCount(5)
                    .setSelectOptions(0).build();
            //获取配置
            MoLiaoRepository.getInstance()
                    .getUserPriceresttingConfig(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(bean -> initUserPriceResettingConfig(bean, null), CentralHub.getService(IToast.class)::toastThrowable);
        }

    }

    private void setChatVoicePrice(Long value) {

        callVoice(userId, value.intValue());
    }

    /**
     * Type 1 is video and any other value is voice. The passed id is used only on the not-open
     * path; the config request and the picker selections use this screen's peer id.
     */
    private void doCall(long userId, int type) {
        if (type == 1) {
            getChatSettingInfo(new PriceResetCallback() {
                @Override
                public void onOpen() {
                    // The picker is created lazily on first use. initVideoPricePicker fills it at
                    // once from whatever config is cached, and the config request inside
                    // initVideoOptionsPicker refills it when it returns.
                    if (chatVideoPriceOptions == null) {
                        initVideoOptionsPicker();
                        initVideoPricePicker();
                    }
                    chatVideoPriceOptions.show();
                }

                @Override
                public void onNotOpen() {
                    callVideo(userId, null);
                }
            });
        } else {
            getChatSettingInfo(new PriceResetCallback() {
                @Override
                public void onOpen() {
                    // Lazy creation, same as the video branch; initVoicePricePicker fills the new
                    // picker from cached data.
                    if (chatVoicePriceOptions == null) {
                        initVoiceOptionsPicker();
                        initVoicePricePicker();
                    }
                    chatVoicePriceOptions.show();
                }

                @Override
                public void onNotOpen() {
                    callVoice(userId, null);
                }
            });
        }
    }

    /**
     * Both certification buttons lead to the authentication center, and confirm only closes the
     * dialog.
     */
    private void showWechatCertifyDialog() {
        WechatCertifyDialog dialog = new WechatCertifyDialog(this);
        dialog.setListener(new WechatCertifyDialog.Listener() {
            @Override
            public void onRealPerson(WechatCertifyDialog dialog) {
                dialog.dismiss();
                RouterImpl.getInstance().toMyAuthenticationActivity(PrivateChatActivity.this);
            }

            @Override
            public void onRealName(WechatCertifyDialog dialog) {
                dialog.dismiss();
                RouterImpl.getInstance().toMyAuthenticationActivity(PrivateChatActivity.this);
            }

            @Override
            public void onConfirm(WechatCertifyDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*region 点击事件监听*/
    @Override
    public void toExternalWeb(String url) {
        // Navigation requests from ChatController, each turned into a RouterImpl call with this
        // activity as the context.
        RouterImpl.getInstance().toExternalWeb(PrivateChatActivity.this, url);
    }

    @Override
    public void toWeb(String url, String title) {
        RouterImpl.getInstance().toWeb(PrivateChatActivity.this, url, title);
    }

    @Override
    public void toMain() {
        RouterImpl.getInstance().backToMain(PrivateChatActivity.this, 0);
    }

    @Override
    public void toEditInfo() {
        RouterImpl.getInstance().toUserEditInformation(PrivateChatActivity.this);
    }

    @Override
    public void toVoiceMatch() {
        RouterImpl.getInstance().toVoiceMatchActivity(PrivateChatActivity.this, false);
    }

    @Override
    public void toVideoMatch() {
        RouterImpl.getInstance().toVideoMatchActivity(PrivateChatActivity.this, false);
    }

    @Override
    public void toVoiceIdentifyRecord() {
        RouterImpl.getInstance().toVoiceIdentify(PrivateChatActivity.this);
    }

    @Override
    public void toUserHome(long userId) {
        RouterImpl.getInstance().toUserHomeActivity(PrivateChatActivity.this, userId);
    }

    @Override
    public void toRealPerson() {
        RouterImpl.getInstance().toMyRealAuthenticationActivity(PrivateChatActivity.this);
    }

    @Override
    public void toVerifyCenter() {
        RouterImpl.getInstance().toMyAuthenticationActivity(PrivateChatActivity.this);
    }

    @Override
    public void toIncome() {
        RouterImpl.getInstance().toMyWallet(this);
    }

    @Override
    public void toModifySign() {
        // Opens the common edit screen with type 1, pre-filled with the current sign. It does
        // nothing when the self record is not cached.
        TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (user == null) {
            return;
        }
        RouterImpl.getInstance().toModifyCommonActivity(
                PrivateChatActivity.this,
                1,
                Utils.getApp().getString(R.string.app_mine_modify_sign_title),
                user.getSign()
        );
    }

    @Override
    public void toPublishMoment() {
        RouterImpl.getInstance().toDynamicReleaseActivity(PrivateChatActivity.this);
    }

    @Override
    public void toTaskCenter() {
        RouterImpl.getInstance().toUserTaskActivity(PrivateChatActivity.this);
    }

    @Override
    public void toVisitor() {
        RouterImpl.getInstance().toMyVisitorListActivity(PrivateChatActivity.this);
    }

    @Override
    public void toPrivateChat(long userId) {
        RouterImpl.getInstance().toPrivateChat(PrivateChatActivity.this, userId, false);
    }

    /**
     * Ignored on this screen, as are the family callbacks and toSentGift below.
     */
    @Override
    public void toChatAndShowGiftDialog(long userId) {
    }

    @Override
    public void toFamilyList() {
        RouterImpl.getInstance().toHomeFamily(PrivateChatActivity.this);
    }

    @Override
    public void toFamilyDetail(long familyId) {
    }

    @Override
    public void toFamilyChat(long familyId) {
    }

    @Override
    public void sendWelcomeFamilyMessage(long familyId, String message) {
    }

    @Override
    public void toRecharge(Long count) {
        RouterImpl.getInstance().toMineRecharge(PrivateChatActivity.this, count);
    }

    @Override
    public void toFamilyApply(long familyId) {
    }

    @Override
    public void showGiftDialog() {
        showSendGiftDialog();
    }

    @Override
    public void toTask(int task) {
        TaskHandler.getInstance().toCompleteTask(PrivateChatActivity.this, task);
    }

    @Override
    public void toPhoto() {
        // Uses the SelfInfo record rather than TUser for the self id, and does nothing when it is
        // absent.
        SelfInfo.Info selfInfo = SelfRepository.getInstance().getSelfInfoFromLocal();
        if (selfInfo != null) {
            RouterImpl.getInstance().toUserAlbumEditActivity(PrivateChatActivity.this, selfInfo.getUserId());
        }
    }

    @Override
    public void toLevel() {
        RouterImpl.getInstance().toMyLevel(PrivateChatActivity.this, 0);
    }

    @Override
    public void toCharmLevel() {
        RouterImpl.getInstance().toMyLevel(PrivateChatActivity.this, 1);
    }

    @Override
    public void toWechatSet() {
        // Goes straight to the wechat setting only when the self user is both a real person and
        // certified; otherwise it shows the certification dialog.
        TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (user == null) {
            return;
        }
        if (user.getIsRealPerson() && user.getIsCertified()) {
            RouterImpl.getInstance().toWechatSetting(PrivateChatActivity.this);
            return;
        }
        showWechatCertifyDialog();
    }

    @Override
    public void toWechatView() {
        WechatViewHandler.wechatView(PrivateChatActivity.this, userId);
    }

    @Override
    public void toMomentDetail(long momentId) {
        RouterImpl.getInstance().toDynamicDetailActivity(PrivateChatActivity.this, momentId, false);
    }

    @Override
    public void toCallVideo(long userId) {
        // Routes through doCall, so price reset and the intimacy gates apply just as for the
        // in-chat call menu.
        doCall(userId, 1);
    }

    @Override
    public void toCallVoice(long userId) {
        doCall(userId, 0);
    }

    @Override
    public void toUserAlbum(long userId) {
        RouterImpl.getInstance().toUserAlbumEditActivity(PrivateChatActivity.this, userId);
    }

    @Override
    public void toLookPhoto(List<HeartImageAndVideoBean> list, long userId, int index) {
        // An empty list shows nothing. isOther compares the self id with the album owner, and the
        // preview opens at the given index, non-fullscreen, with scaling off.
        TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (user == null) {
            return;
        }
        if (!list.isEmpty()) {
            GPreviewBuilder builder = GPreviewBuilder.from(PrivateChatActivity.this);
            boolean isMultiple = list.size() > 1;
            boolean isOther = user.getUserId() != userId;
            builder.to(CustomGPreviewActivity.class, CustomGPreviewActivity.createBundle(userId, isMultiple, isOther))
                    .setData(list)
                    .setUserFragment(CustomPhotoFragment.class)
                    .setCurrentIndex(index)
                    .setSingleFling(true)
                    .setFullscreen(false)
                    .setIsScale(false)
                    .start(DynamicImageLoader.getInstance());
        }
    }

    @Override
    public void toGift(long giftId, int pageId, int position, boolean hideSend) {
        // Opens the detail for the first item of the lookup result.
        ShopRepository.getInstance()
                .getGiftShopItemWithDiscountById(Collections.singletonList(giftId))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(items -> showShowGiftDetailDialog(pageId, position, items.get(0), hideSend),
                        CentralHub.getService(IToast.class)::toastThrowable);
    }

    @Override
    public void toVipView() {
        RouterImpl.getInstance().toMyVipActivity(PrivateChatActivity.this);
    }

    @Override
    public void toSentGift(long targetUserId, long partitionId, int giftChannel, boolean orNull) {
    }

    @Override
    public void iconClickListener() {
    }

    @Override
    public void voiceClickListener() {
        // Shows the intimacy dialog for this peer with the current threshold.
        CallHelper.getInstance().showIntimacyDialog(PrivateChatActivity.this, userId, needIntimacy);
    }

    /*endregion*/
    @Override
    public int[] getSeatPosition(long uid) {
        return null;
    }

    private RoomGiftModel getGiftModel() {
        return null;
    }

    /**
     * Arrives only while subscribed to the MoLiaoRepository bus, which happens for a self user of
     * gender 0 in onViewCreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoChatTaskChanged(MoLiaoChatTaskChangedEvent event) {
        updateUserTask(event.getData());
    }

    /**
     * Scans the changed users for this peer, and the first match updates otherUser and refreshes
     * the dependent views. This is how a peer that was missing from the cache at initChat gets
     * loaded later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        for (TUser user : (List<TUser>) (List) event.getData()) {
            if (user != null) {
                if (user.getUserId() == userId) {
                    otherUser = user;
                    updateOtherUserInfo();
                    break;
                }
            }
        }
    }
}
