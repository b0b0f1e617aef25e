/*
 * Acts as a process-wide singleton facade for chat, social, family, pricing and task features.
 * Most public methods forward to a static HTTP Api call and return its RxJava Single; others
 * combine several requests with local caches and reshape the results into view beans. Cached
 * configs are local-first: each FromServer call writes the proxy that FromLocal reads, so
 * PreferLocal only goes to the network when the cache is empty. The constructor and getInstance
 * attach task, conversation and visitor listeners and event bus subscriptions, and re-post what
 * those sources report on this repository's own bus. MQTT notifications arrive through
 * handleNotify, which parses each payload by type and posts derived events; background saves
 * started there are kept in a CompositeDisposable that logout disposes.
 */
package com.evdarex.datacenter.repository;

import com.blankj.utilcode.util.Utils;
import com.evdarex.core.Optional;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.core.utils.TimeUtil;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.ConversationTotalUnreadNumChangedEvent;
import com.evdarex.datacenter.event.ConversationsChangedEvent;
import com.evdarex.datacenter.event.CustomConversationsChangedEvent;
import com.evdarex.datacenter.event.GreetConversationsChangedEvent;
import com.evdarex.datacenter.event.IntimacyConversationsChangedEvent;
import com.evdarex.datacenter.event.MoLiaoChatTaskChangedEvent;
import com.evdarex.datacenter.event.MoLiaoHomeTaskChangedEvent;
import com.evdarex.datacenter.event.MoLiaoMessageTasksChangedEvent;
import com.evdarex.datacenter.event.MoLiaoTaskListChangedEvent;
import com.evdarex.datacenter.event.MoLiaoUserInfoTasksChangedEvent;
import com.evdarex.datacenter.event.NewVisitorNumChangedEvent;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.HttpErrorCheckConverter;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.base.user.bags.beans.ItemsNumBean;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.RandomNicknameBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftBagBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftShopBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.common.beans.AccostBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.TypeBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BanListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BanStateBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BlockListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.registerandverify.Api;
import com.evdarex.datacenter.manager.MoLiaoConversationManager;
import com.evdarex.datacenter.manager.task.MoLiaoChatTaskInfo;
import com.evdarex.datacenter.manager.task.MoLiaoHomeTaskInfo;
import com.evdarex.datacenter.manager.task.MoLiaoMessageTaskInfo;
import com.evdarex.datacenter.manager.task.MoLiaoTaskCompleteInfo;
import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;
import com.evdarex.datacenter.manager.task.MoLiaoTaskManager;
import com.evdarex.datacenter.manager.task.MoLiaoUserInfoTaskInfoBean;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;
import com.evdarex.datacenter.proxy.AppProxy;
import com.evdarex.datacenter.proxy.MoLiaoConfigProxy;
import com.evdarex.datacenter.proxy.MoLiaoDicsProxy;
import com.evdarex.datacenter.proxy.MoLiaoQuickWordsProxy;
import com.evdarex.datacenter.proxy.MoLiaoUserTagsProxy;
import com.evdarex.datacenter.proxy.UserSettingInfoProxy;
import com.evdarex.datacenter.proxy.VisitorProxy;
import com.evdarex.datacenter.proxy.beans.MoLiaoUserTagsBean;
import com.evdarex.datacenter.repository.beans.AutoGreetRestrictBean;
import com.evdarex.datacenter.repository.beans.MoLiaoBagItemBean;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.datacenter.repository.beans.MoLiaoRecentChargeHammerBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.upload.IUploader;
import com.evdarex.centralhub.services.upload.UploadInfoBean;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.DicsBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.NearbyBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.NewComerBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.StatusBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.PriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.RandomVideoMatchUserBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.common.beans.StickersBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.FeedbackBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;
import com.evdarex.datacenter.proxy.MoLiaoChatSettingConfigProxy;
import com.evdarex.datacenter.proxy.MoLiaoFamilyLevelConfigProxy;
import com.evdarex.datacenter.proxy.MoLiaoIntimacyLevelConfigProxy;
import com.evdarex.datacenter.proxy.MoLiaoMedalConfigProxy;
import com.evdarex.datacenter.proxy.MoLiaoStickerProxy;
import com.evdarex.datacenter.repository.beans.MoLiaoExtendUserBean;
import com.evdarex.datacenter.repository.beans.MoLiaoUserVideoInfoBean;
import com.evdarex.datacenter.utils.IDConverterUtil;
import io.reactivex.functions.Function4;
import java.util.HashSet;
import java.util.Set;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.event.HeartbeatEvent;
import com.evdarex.datacenter.http.HttpConverter;
import com.evdarex.datacenter.http.HttpResponseBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.RecommendBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.BatchBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.CountBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.GiftBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.GreetingBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.HeartbeatBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.GeneralPriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.InfoBeanNew;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.MatchBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.VideoPriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.VoicePriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans.RatingBean;
import com.evdarex.datacenter.repository.beans.MoLiaoChatPriceSettingInfoBean;
import io.reactivex.schedulers.Schedulers;
import java.util.Collections;
import com.evdarex.datacenter.http.modules.base.user.sign.bean.SignInBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.GreetingUpdateBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.ShowGuardBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.BindCodeListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.IncomeDetailBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.ParentInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.RewardRankListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.UserInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.UsersBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListV2Bean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.ResetNewVisitorsBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.TimeBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.VisitBean;
import com.evdarex.datacenter.manager.task.MoLiaoCertifyTaskInfoBean;
import com.evdarex.datacenter.manager.task.MoLiaoTaskRegisterInfo;
import com.evdarex.datacenter.manager.task.MoLiaoTaskRewardInfo;
import com.evdarex.datacenter.manager.task.MoLiaoUploadAvatarTaskInfo;
import com.evdarex.datacenter.proxy.ConversationProxy;
import com.evdarex.datacenter.repository.beans.ExchangeShopItemBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFateUsersBean;
import com.evdarex.datacenter.repository.beans.MoLiaoInvitationIncomeDetailBean;
import com.evdarex.datacenter.repository.beans.MoLiaoInvitationRewardListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoInvitationUserListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoNewVisitorsBean;
import com.evdarex.datacenter.repository.beans.MoLiaoVisitorListBean;
import com.evdarex.datacenter.repository.beans.SignInfoBean;
import com.evdarex.datacenter.http.modules.base.user.level.beans.RankListBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.LikeBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.StatusParamBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.GuardOthersBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.GuardSelfBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.OwnedBean;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.repository.beans.MoLiaoCharmRankListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoGetResLikeStatusParamBean;
import com.evdarex.datacenter.repository.beans.MoLiaoGuardListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoIntimacyDetailBean;
import com.evdarex.datacenter.repository.beans.MoLiaoUserHomeMedalBean;
import com.evdarex.datacenter.repository.beans.MoLiaoUserMedalWallBean;
import com.evdarex.datacenter.repository.beans.MoLiaoWealthRankListBean;
import com.evdarex.datacenter.event.MoLiaoFamilyInfoChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.CreateBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.RoleBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.SettingBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.SignBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.world.beans.BagGiftBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.world.beans.JoinBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.world.beans.MessageHistoryBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.MyBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.UploadBean;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyDetailBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoIntimacyRankListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoQuickWordsListBean;
import com.evdarex.datacenter.repository.beans.UploadInfoImageBean;
import com.evdarex.datacenter.repository.beans.UploadInfoVideoBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyAgreeBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyDeleteBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyIgnoreBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyJoinBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyListBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.DisbandBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.KickOutBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.MemberAddManagerBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.MemberListBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.MemberRemoveManagerBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.QuitBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ShutUpBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.TransferBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans.CharmBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans.WealthBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyIntimacyRankListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyApplyListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyCharmRankListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyMemberListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilySettingInfoBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyVisitorListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyWealthRankListBean;
import android.os.Build;
import android.util.Log;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.event.AlwaysServiceOpenedChangedEvent;
import com.evdarex.datacenter.event.AutoGreetStateChangedEvent;
import com.evdarex.datacenter.event.BannerChangedEvent;
import com.evdarex.datacenter.event.CheckUpdEvent;
import com.evdarex.datacenter.event.DanmakuEvent;
import com.evdarex.datacenter.event.IsNewGiftChangedEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.MoLiaoConfigChangedEvent;
import com.evdarex.datacenter.event.MoLiaoDicsChangedEvent;
import com.evdarex.datacenter.event.MoLiaoMedalGottenEvent;
import com.evdarex.datacenter.event.IntimacyChangedEvent;
import com.evdarex.datacenter.event.UserOnlineEvent;
import com.evdarex.datacenter.event.VoiceRoomGiftSentEvent;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ResetPriceConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.withdraw.beans.StateBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.CallFreeSetting;
import com.evdarex.datacenter.http.modules.business.moliao.user.vip.beans.PrivilegesBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.HaveBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InviteBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.PurchaseBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.ViewBean;
import com.evdarex.datacenter.notify.MoLiaoMQTTCharmLevelChangedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTInvitationRewardNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTLevelChangedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTMedalGottenNotify;
import com.evdarex.datacenter.proxy.UserInfoProxy;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.beans.CustomUnreadInfo;
import io.reactivex.internal.functions.Functions;
import java.util.concurrent.atomic.AtomicInteger;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a notify handler and on several event buses from its private constructor, so
 * the single instance stays reachable from those buses once getInstance has created it.
 */
public class MoLiaoRepository extends BaseRepository implements INotifyHandler {
    private static final String TAG = "MoLiaoRepository";
    /**
     * Volatile so the double-checked lock in getInstance never publishes a reference before the
     * constructor's writes are visible to other threads.
     */
    private static volatile MoLiaoRepository sInstance;
    /**
     * One-shot flag: the package-private setter arms it, and the first isIsShowMessageReward call
     * that finds it true clears it again.
     */
    private boolean mIsShowMessageReward = false;
    /**
     * Holds the save subscriptions started by level and charm-level notifications. onLogout
     * disposes it and swaps in a fresh instance, because a disposed CompositeDisposable disposes
     * anything added to it later straight away.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Plain flag held for callers; inside this class only its getter and setter touch it.
     */
    private boolean customConversationsChanged = false;
    /**
     * Calls MoLiaoQuickWordsProxy.getInstance() only to obtain that instance up front, before any
     * quick-words method runs. The remaining steps register this object on the app, config, dics
     * and verify buses and turn visitor-count and task-manager callbacks into events on this
     * repository's bus, so subscribers need to watch only this one bus.
     */
    private MoLiaoRepository() {
        MoLiaoQuickWordsProxy.getInstance();
        AppProxy.getInstance().getEventBus().register(this);
        MoLiaoConfigProxy.getInstance().getEventBus().register(this);
        MoLiaoDicsProxy.getInstance().getEventBus().register(this);
        // Every change in the new-visitor count becomes a NewVisitorNumChangedEvent that carries
        // the new count.
        VisitorProxy.getInstance().setListener((visitorProxy, newVisitorNum) ->
                getEventBus().post(new NewVisitorNumChangedEvent(newVisitorNum)));
        // Registers this instance as an INotifyHandler with VerifyRepository; handleNotify below
        // is the method that interface requires.
        VerifyRepository.getInstance().addNotifyHandler(this);
        // Each task-manager callback is wrapped in its matching event type. Task completion is the
        // exception: the MoLiaoTaskCompleteInfo object itself is posted, without a wrapper event.
        MoLiaoTaskManager.getInstance().addListener(new MoLiaoTaskManager.MoLiaoTaskManagerListener() {
            @Override
            public void onTaskListChanged(MoLiaoTaskInfoBean moLiaoTaskInfoBean) {
                getEventBus().post(new MoLiaoTaskListChangedEvent(moLiaoTaskInfoBean));
            }

            @Override
            public void onHomeTaskChanged(MoLiaoHomeTaskInfo moLiaoHomeTaskInfo) {
                getEventBus().post(new MoLiaoHomeTaskChangedEvent(moLiaoHomeTaskInfo));
            }

            @Override
            public void onChatTaskChanged(MoLiaoChatTaskInfo moLiaoChatTaskInfo) {
                getEventBus().post(new MoLiaoChatTaskChangedEvent(moLiaoChatTaskInfo));
            }

            @Override
            public void onMessageTasksChanged(List<MoLiaoMessageTaskInfo> moLiaoMessageTaskInfos) {
                getEventBus().post(new MoLiaoMessageTasksChangedEvent(moLiaoMessageTaskInfos));
            }

            @Override
            public void onUserInfoTasksChanged(List<MoLiaoUserInfoTaskInfoBean> moLiaoUserInfoTaskInfoBeans) {
                getEventBus().post(new MoLiaoUserInfoTasksChangedEvent(moLiaoUserInfoTaskInfoBeans));
            }

            @Override
            public void onTasksCompleted(MoLiaoTaskCompleteInfo moLiaoTaskCompleteInfo) {
                getEventBus().post(moLiaoTaskCompleteInfo);
            }
        });
        // Adds VerifyRepository's bus to the buses this object listens on; the @Subscribe methods
        // further down, onLogout among them, can receive events from any of the buses registered
        // here.
        VerifyRepository.getInstance().getEventBus().register(this);
    }
    /**
     * Double-checked locking: the unsynchronized null check keeps the common path free of locking,
     * and the second check inside the lock stops two threads from both constructing. The
     * conversation-manager listener is attached inside the lock right after the assignment, so its
     * callbacks can use sInstance without a null check.
     */
    public static MoLiaoRepository getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoRepository.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoRepository();

                    // Each conversation-list callback is re-posted on this repository's bus; the
                    // five callbacks map one-to-one onto five event types, with the list or count
                    // passed through unchanged.
                    MoLiaoConversationManager.getInstance().setListener(new MoLiaoConversationManager.Listener() {
                        @Override
                        public void onConversationChanged(MoLiaoConversationManager moLiaoConversationManager, List<MoLiaoConversation> list) {
                            sInstance.getEventBus().post(new ConversationsChangedEvent(list));
                        }

                        @Override
                        public void onGreetConversationChanged(MoLiaoConversationManager moLiaoConversationManager, List<MoLiaoConversation> list) {
                            sInstance.getEventBus().post(new GreetConversationsChangedEvent(list));
                        }

                        @Override
                        public void onCustomConversationChanged(MoLiaoConversationManager moLiaoConversationManager, List<MoLiaoConversation> list) {
                            sInstance.getEventBus().post(new CustomConversationsChangedEvent(list));
                        }

                        @Override
                        public void onIntimacyConversationChanged(MoLiaoConversationManager moLiaoConversationManager, List<MoLiaoConversation> list) {
                            sInstance.getEventBus().post(new IntimacyConversationsChangedEvent(list));
                        }

                        @Override
                        public void onTotalUnreadCountChanged(MoLiaoConversationManager moLiaoConversationManager, int totalUnreadCount) {
                            sInstance.getEventBus().post(new ConversationTotalUnreadNumChangedEvent(totalUnreadCount));
                        }
                    });
                }
            }
        }
        return sInstance;
    }

    /**
     * AppProxy keeps the app-level permission flag and the plain permission flag as two separate
     * records. This method and setAppPermissionRequested use one of them; isPermissionRequested
     * and setPermissionRequested use the other.
     */
    public boolean isAppPermissionRequested(String permission) {
        return AppProxy.getInstance().isAppPermissionRequested(permission);
    }

    public void setAppPermissionRequested(String permission) {
        AppProxy.getInstance().setAppPermissionRequested(permission);
    }

    public boolean isPermissionRequested(String permission) {
        return AppProxy.getInstance().isPermissionRequested(permission);
    }

    public void setPermissionRequested(String permission) {
        AppProxy.getInstance().setPermissionRequested(permission);
    }

    /**
     * Package-private, so only code in this package can arm the one-shot reward flag that
     * isIsShowMessageReward reads.
     */
    void setIsShowMessageReward(boolean is_show) {
        mIsShowMessageReward = is_show;
    }

    public void setAlwaysServiceOpened(boolean opened) {
        AppProxy.getInstance().setAlwaysServiceOpened(opened);
    }

    public boolean isAlwaysServiceOpened() {
        return AppProxy.getInstance().isAlwaysServiceOpened();
    }

    /**
     * Reads the new-gift flag that onMoLiaoConfigChangedEvent raises when the gift version
     * changes; setNewGiftViewed clears it again.
     */
    public boolean isNewGiftNotView() {
        return AppProxy.getInstance().isNewGift();
    }

    public void setNewGiftViewed() {
        AppProxy.getInstance().setNewGift(false);
    }

    /**
     * Returns true at most once per arming, because a true read clears the flag. Example: after
     * setIsShowMessageReward(true), the first call returns true and a second call returns false.
     */
    public boolean isIsShowMessageReward() {
        if (mIsShowMessageReward) {
            mIsShowMessageReward = false;
            return true;
        }
        return false;
    }

    /**
     * Compares server time, not device time, with the stored time the tip was last suppressed, and
     * returns true unless both fall on the same day according to TimeUtil.isSameDay.
     * setTodayNotShowVideoCallRefuseTip stores the current server time, which silences the tip for
     * the rest of that day.
     */
    public boolean shouldShowVideoCallRefuseTip() {
        return !TimeUtil.isSameDay(CommonRepository.getInstance().getServerTime(), UserSettingInfoProxy.getInstance().getLastNotShowVideoCallRefuseTime());
    }

    public void setTodayNotShowVideoCallRefuseTip() {
        UserSettingInfoProxy.getInstance().setLastNotShowVideoCallRefuseTime(CommonRepository.getInstance().getServerTime());
    }

    /**
     * Same day check as the video call tip, against the stored time the VIP intro was last
     * suppressed; setTodayNotShowVIPIntro writes that time from the server clock.
     */
    public boolean shouldShowVipIntro() {
        return !TimeUtil.isSameDay(CommonRepository.getInstance().getServerTime(), UserSettingInfoProxy.getInstance().getLastNotShowVIPIntroTime());
    }

    public void setTodayNotShowVIPIntro() {
        UserSettingInfoProxy.getInstance().setLastNotShowVIPIntroTime(CommonRepository.getInstance().getServerTime());
    }

    /**
     * One-time guide flag kept in user settings. setIntimacyGuideShowed only ever writes true, and
     * nothing in this class sets it back to false.
     */
    public boolean isIntimacyGuideShowed() {
        return UserSettingInfoProxy.getInstance().isIntimacyGuideShowed();
    }

    public void setIntimacyGuideShowed() {
        UserSettingInfoProxy.getInstance().setIntimacyGuideShowed(true);
    }

    /**
     * Sends the close request on the main thread and, once it succeeds, logs out through
     * VerifyRepository; the Single emits logout's Boolean. A failed close never reaches the
     * logout, because flatMap only runs on success.
     */
    public Single<Boolean> close() {
        return Api.close()
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(optional -> VerifyRepository.getInstance().logout());
    }


    /**
     * Thin pass-through to the ban list endpoint; the paging values go to the server unchanged, as
     * they do for the block list below.
     */
    public Single<BanListBean> getBanList(int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.common.Api.banList(pageNo, pageSize);
    }

    public Single<BlockListBean> getBlockListBean(int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.common.Api.blockList(pageNo, pageSize);
    }

    /**
     * 获取用户封禁状态
     */
    public Single<BanStateBean> banState(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.common.Api.banState(userIds);
    }

    /**
     * Reads whatever tag data the proxy currently holds; no request is made here, so the result
     * reflects the last stored data.
     */
    public MoLiaoUserTagsBean loadUserTags() {
        return MoLiaoUserTagsProxy.getInstance().getData();
    }

    public String getUserTagColor(String tag) {
        return MoLiaoUserTagsProxy.getInstance().getTagColor(tag);
    }

    /**
     * Sends the whole id list to the type endpoint in one request.
     */
    public Single<TypeBean> getUserType(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.Api.type(userIds);
    }

    /**
     * Builds the bag contents by combining two local-first configs with the server's item counts.
     * Hammer ids from the room config and gift ids from the hall config are counted together in a
     * single getItemsNum call. The two configs are carried alongside the counts in an Object array
     * so the final map step can classify each counted item.
     */
    public Single<List<MoLiaoBagItemBean>> getBagItems() {
        return Single
                .zip(
                        VoiceRepository.getInstance().getRoomConfigPreferLocal(),
                        VoiceRepository.getInstance().getConfigPreferLocal(),
                        (roomConfig, moLiaoConfig) -> new Object[]{roomConfig, moLiaoConfig}
                )
                .flatMap(configs -> {
                    com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean roomConfigBean = (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean) configs[0];
                    com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean moLiaoConfigBean = (com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean) configs[1];

                    // Capacity is hammer count plus gift count, which is exactly the number of ids
                    // the two loops add.
                    List<Long> itemIds = new ArrayList<>(roomConfigBean.getHammers().length + moLiaoConfigBean.getGifts().length);

                    for (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean.HammerBean item : roomConfigBean.getHammers()) {
                        itemIds.add(item.getId());
                    }

                    for (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean item : moLiaoConfigBean.getGifts()) {
                        itemIds.add(item.getGiftId());
                    }

                    // With no configured ids there is nothing to count, so the request is skipped
                    // and an empty count list flows on to the map step.
                    if (itemIds.size() == 0) {
                        return Single.just(new Object[]{roomConfigBean, moLiaoConfigBean, new ArrayList<>()});
                    }
                    return com.evdarex.datacenter.http.modules.base.user.bags.Api.getItemsNum(itemIds)
                            .map(bean -> new Object[]{roomConfigBean, moLiaoConfigBean, Arrays.asList(bean.getItems())});
                })
                .map(objects -> {
                    com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean roomConfigBean = (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean) objects[0];
                    com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean moLiaoConfigBean = (com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean) objects[1];
                    // Unchecked cast: slot 2 always holds the item-count list put there by the
                    // flatMap above, on both of its paths.
                    List<ItemsNumBean.ItemNumBean> itemsNumList = (List<ItemsNumBean.ItemNumBean>) objects[2];

                    // Hammers are indexed by id so each counted item can be classified with one
                    // map lookup instead of a scan.
                    Map<Long, com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean.HammerBean> hammerConfigMap = new HashMap<>(roomConfigBean.getHammers().length);
                    for (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean.HammerBean hammerBean : roomConfigBean.getHammers()) {
                        hammerConfigMap.put(hammerBean.getId(), hammerBean);
                    }
                    List<MoLiaoBagItemBean> bagItems = new ArrayList<>();
                    for (ItemsNumBean.ItemNumBean itemBean : itemsNumList) {
                        // Items the user holds zero or fewer of are left out of the bag entirely.
                        if (itemBean.getNum() <= 0) {
                            continue;
                        }
                        MoLiaoBagItemBean item = new MoLiaoBagItemBean();
                        item.setNum(itemBean.getNum());
                        // Hammer ids are checked first; only an id that is not a hammer is looked
                        // up as a gift, so an id present in both configs is shown as a hammer.
                        com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean.HammerBean hammerBean = hammerConfigMap.get(itemBean.getId());
                        if (hammerBean == null) {
                            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean giftBean = moLiaoConfigBean.getGiftById(itemBean.getId());
                            // An id found in neither config is reported through
                            // CommonUtil.debugThrow and then skipped, so the rest of the bag still
                            // shows.
                            if (giftBean == null) {
                                CommonUtil.debugThrow(Utils.getApp().getString(R.string.datacenter_parse_gift_config_failed));
                                continue;
                            }
                            item.setGift(giftBean);
                        } else {
                            item.setHammer(hammerBean.getType());
                        }
                        bagItems.add(item);
                    }
                    return bagItems;
                });
    }

    /**
     * Validates the gift against the local hall config before any request; both checks throw an
     * Error directly from this method rather than through the returned Single, so callers see them
     * at call time. After the purchase succeeds, the receiver's profile is loaded local first and
     * a local send-gift notification is built and passed to handleSendGiftNotify, which may post a
     * VoiceRoomGiftSentEvent. The Single still emits the purchase result.
     */
    public Single<GiftShopBean> giftShop(long userId, long giftId, int num, int priceType) {
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean giftBean = getConfigFromLocal()
                .getGiftById(giftId);
        if (giftBean == null) {
            throw new Error(Utils.getApp().getString(R.string.datacenter_parse_gift_config_failed));
        }
        // Gifts of type 2 may only be sent one at a time; for example num 3 with a type-2 gift
        // throws here before any request is made.
        if (giftBean.getType() == 2 && num != 1) {
            throw new Error(Utils.getApp().getString(R.string.datacenter_gift_send_error_num));
        }
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api.giftShop(userId, giftId, num, priceType)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(giftShopBean -> UserRepository.getInstance().getUserInfoPreferLocal(userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(user -> {
                            // Without a locally stored self profile there is no sender to show, so
                            // no event is built, but the purchase result is still returned.
                            TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                            if (self != null) {
                                RoomSendGiftNotify roomSendGiftNotify = new RoomSendGiftNotify();
                                roomSendGiftNotify.setType(Constants.TYPE_ROOM_SEND_GIFT);
                                // Stamped with server time so the event's time follows the server
                                // clock, as notifications from handleNotify do.
                                roomSendGiftNotify.setTime(CommonRepository.getInstance().getServerTime());
                                RoomSendGiftNotify.RoomSendGiftData data = new RoomSendGiftNotify.RoomSendGiftData();
                                data.setSender(self);
                                GiftBaseInfo gift = new GiftBaseInfo();
                                gift.setId(giftShopBean.getGift().getId());
                                data.setGift(gift);
                                data.setAmount(num);
                                data.setReceiver(user);
                                data.setPrice(giftShopBean.getGift().getPrice());
                                data.setLottery(giftShopBean.getLottery());
                                // For type-2 gifts the id the caller asked for is recorded as the
                                // source gift, next to the gift id returned in the purchase
                                // response.
                                if (giftBean.getType() == 2) {
                                    GiftBaseInfo srcGift = new GiftBaseInfo();
                                    srcGift.setId(giftId);
                                    data.setSrcGift(srcGift);
                                }
                                roomSendGiftNotify.setData(data);
                                // The false argument marks this as a non-group gift, so
                                // forceBigLottery is off in the posted event.
                                handleSendGiftNotify(roomSendGiftNotify, false);
                            }
                            return giftShopBean;
                        })
                );
    }

    /**
     * Same validation and local event flow as giftShop, with the purchase sent to the bag-gift
     * endpoint instead of the shop endpoint.
     */
    public Single<GiftBagBean> giftBag(long userId, long giftId, int num, int priceType) {
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean giftBean = getConfigFromLocal()
                .getGiftById(giftId);
        if (giftBean == null) {
            throw new Error(Utils.getApp().getString(R.string.datacenter_parse_gift_config_failed));
        }
        if (giftBean.getType() == 2 && num != 1) {
            throw new Error(Utils.getApp().getString(R.string.datacenter_gift_send_error_num));
        }
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api.giftBag(userId, giftId, num, priceType)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(giftBagBean -> UserRepository.getInstance().getUserInfoPreferLocal(userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(user -> {
                            TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                            if (self != null) {
                                RoomSendGiftNotify roomSendGiftNotify = new RoomSendGiftNotify();
                                roomSendGiftNotify.setType(Constants.TYPE_ROOM_SEND_GIFT);
                                roomSendGiftNotify.setTime(CommonRepository.getInstance().getServerTime());
                                RoomSendGiftNotify.RoomSendGiftData data = new RoomSendGiftNotify.RoomSendGiftData();
                                data.setSender(self);
                                GiftBaseInfo gift = new GiftBaseInfo();
                                gift.setId(giftBagBean.getGift().getId());
                                data.setGift(gift);
                                data.setAmount(num);
                                data.setReceiver(user);
                                data.setPrice(giftBagBean.getGift().getPrice());
                                data.setLottery(giftBagBean.getLottery());
                                if (giftBean.getType() == 2) {
                                    GiftBaseInfo srcGift = new GiftBaseInfo();
                                    srcGift.setId(giftId);
                                    data.setSrcGift(srcGift);
                                }
                                roomSendGiftNotify.setData(data);
                                handleSendGiftNotify(roomSendGiftNotify, false);
                            }
                            return giftBagBean;
                        })
                );
    }

    /**
     * 向用户发起首次搭话消息
     */
    public Single<Optional<AccostBean>> accostUsers(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.common.Api.accost(userIds);
    }

    /**
     * Pairs the room config, loaded local first, with the recent hammer recharge record, and
     * reports the first record's count and hammer type. An empty record list yields
     * Optional.empty; a first record whose id matches no configured hammer fails the Single with
     * ApiException code 1.
     */
    public Single<Optional<MoLiaoRecentChargeHammerBean>> getRecentChargeHammer() {
        return Single
                .zip(
                        VoiceRepository.getInstance().getRoomConfigPreferLocal(),
                        com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge.Api.hammer(),
                        (roomConfig, hammer) -> new Object[]{roomConfig, hammer}
                )
                .map(objects -> {
                    com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean roomConfigBean = (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean) objects[0];
                    com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge.beans.HammerBean hammerBean = (com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge.beans.HammerBean) objects[1];
                    if (hammerBean.getItems().length == 0) {
                        return Optional.empty();
                    }
                    boolean findHammerType = false;
                    MoLiaoRecentChargeHammerBean moLiaoRecentChargeHammerBean = new MoLiaoRecentChargeHammerBean();
                    // Only the first item of the response is considered; any further items are
                    // ignored.
                    moLiaoRecentChargeHammerBean.setNum(hammerBean.getItems()[0].getNum());
                    for (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean.HammerBean roomHammerBean : roomConfigBean.getHammers()) {
                        if (hammerBean.getItems()[0].getId() == roomHammerBean.getId()) {
                            moLiaoRecentChargeHammerBean.setType(roomHammerBean.getType());
                            findHammerType = true;
                            break;
                        }
                    }
                    if (!findHammerType) {
                        throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_parse_hammer_config_failed));
                    }
                    return Optional.of(moLiaoRecentChargeHammerBean);
                });
    }

    public Single<RandomNicknameBean> randomNickname(int sex) {
        return com.evdarex.datacenter.http.modules.base.user.mine.Api.randomNickname(sex);
    }

    /**
     * The call itself marks the tip as shown, so it returns true the first time and false
     * afterwards for as long as AppProxy keeps the flag.
     */
    public boolean shouldShowUploadPhotoTip() {
        boolean showed = AppProxy.getInstance().isUploadPhotoTipShowed();
        if (!showed) {
            AppProxy.getInstance().setUploadPhotoTipShowed(true);
        }
        return !showed;
    }

    /**
     * Posts a raw form body to any given URL and emits the response as a String, with
     * HttpErrorCheckConverter set as the converter. A null body is replaced by an empty string
     * before the request is built.
     */
    public Single<String> postFormString(String url, String formString) {
        if (formString == null) {
            formString = "";
        }
        return HttpBuilder.newInstance()
                .url(url)
                .formParams(formString)
                .converter(new HttpErrorCheckConverter())
                .build(String.class);
    }

    /**
     * JSON counterpart of postFormString, with the same null-to-empty-string rule for the body.
     */
    public Single<String> postJsonString(String url, String jsonString) {
        if (jsonString == null) {
            jsonString = "";
        }
        return HttpBuilder.newInstance()
                .url(url)
                .jsonParams(jsonString)
                .converter(new HttpErrorCheckConverter())
                .build(String.class);
    }

    public boolean isServiceOpened() {
        return AppProxy.getInstance().isServiceOpened();
    }

    public void setServiceOpened() {
        AppProxy.getInstance().setServiceOpened(true);
    }



    /**
     * Without images, feedback is sent at once with a null image list. With images, they are first
     * uploaded through the CentralHub IUploader service without a progress listener, and the
     * upload result is what the feedback request receives; an upload failure fails the whole
     * Single before feedback is sent.
     */
    public Single<Optional<FeedbackBean>> feedback(int type, String content, List<UploadInfoBean> images, String contact) {
        if (images == null || images.isEmpty()) {
            return com.evdarex.datacenter.http.modules.business.moliao.user.common.Api.feedback(type, content, null, contact);
        } else {
            return CentralHub.getService(IUploader.class).upload(images, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(_images -> com.evdarex.datacenter.http.modules.business.moliao.user.common.Api.feedback(type, content, _images, contact));
        }
    }

    public Single<RandomVideoMatchUserBean> getRandomVideoMatchUser() {
        return com.evdarex.datacenter.http.modules.business.moliao.im.call.Api.randomVideoMatchUser();
    }

    public Single<PriceBean> getUserCallPrice(long uid) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.call.Api.price(uid);
    }

    public Single<PriceBean> getUserCallPriceByCallId(long callId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.call.Api.getUserCallPriceByCallId(callId);
    }

    /**
     * May return null; getConfigPreferLocal treats null as not cached. giftShop, giftBag,
     * heartbeat, handleSendGiftNotify and onMoLiaoConfigChangedEvent's relayed data all depend on
     * this cached config.
     */
    public com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean getConfigFromLocal() {
        return MoLiaoConfigProxy.getInstance().getData();
    }

    /**
     * Each successful fetch overwrites MoLiaoConfigProxy, the write half of the local-first cache
     * that getConfigFromLocal reads.
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean> getConfigFromServer() {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api.config()
                .map(configBean -> {
                    MoLiaoConfigProxy.getInstance().setData(configBean);
                    return configBean;
                });
    }

    /**
     * Returns the cached config when present and only falls back to the network on null; a stale
     * but non-null cache is returned as is.
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean> getConfigPreferLocal() {
        com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean configBean = getConfigFromLocal();
        return configBean == null
                ? getConfigFromServer()
                : Single.just(configBean);
    }

    public DicsBean getDicsFromLocal() {
        return MoLiaoDicsProxy.getInstance().getDics();
    }

    /**
     * Each fetch stores the result in MoLiaoDicsProxy, so later getDicsFromLocal and
     * getDicsPreferLocal calls return it without a request.
     */
    public Single<DicsBean> getDicsFromServer() {
        return com.evdarex.datacenter.http.modules.business.moliao.base.common.Api.dics()
                .map(dicsBean -> {
                    MoLiaoDicsProxy.getInstance().setDics(dicsBean);
                    return dicsBean;
                });
    }

    public Single<DicsBean> getDicsPreferLocal() {
        DicsBean dicsBean = getDicsFromLocal();
        return dicsBean == null
                ? getDicsFromServer()
                : Single.just(dicsBean);
    }

    /**
     * Private because only the three price-setting builders use the chat setting config, and they
     * reach it through getChatSettingConfigPreferLocal.
     */
    @Nullable
    private com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean getChatSettingConfigFromLocal() {
        return MoLiaoChatSettingConfigProxy.getInstance().getData();
    }

    /**
     * Moves to the main thread before writing the proxy, so the store and the emission both happen
     * there.
     */
    @NonNull
    private Single<com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean> getChatSettingConfigFromServer() {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.config()
                .observeOn(AndroidSchedulers.mainThread())
                .map(configBean -> {
                    MoLiaoChatSettingConfigProxy.getInstance().setData(configBean);
                    return configBean;
                });
    }

    @NonNull
    private Single<com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean> getChatSettingConfigPreferLocal() {
        com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean bean = getChatSettingConfigFromLocal();
        return bean == null
                ? getChatSettingConfigFromServer()
                : Single.just(bean);
    }

    @Nullable
    public com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean getMedalConfigFromLocal() {
        return MoLiaoMedalConfigProxy.getInstance().getData();
    }

    @NonNull
    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean> getMedalConfigFromServer() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.medal.Api.config()
                .observeOn(AndroidSchedulers.mainThread())
                .map(configBean -> {
                    MoLiaoMedalConfigProxy.getInstance().setData(configBean);
                    return configBean;
                });
    }

    /**
     * Used by the medal home and medal wall builders; once a config is cached it is not refreshed
     * by this method.
     */
    @NonNull
    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean> getMedalConfigPreferLocal() {
        com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean bean = getMedalConfigFromLocal();
        return bean == null
                ? getMedalConfigFromServer()
                : Single.just(bean);
    }

    @Nullable
    public LevelConfigBean getIntimacyLevelConfigFromLocal() {
        return MoLiaoIntimacyLevelConfigProxy.getInstance().getData();
    }

    @NonNull
    public Single<LevelConfigBean> getIntimacyLevelConfigFromServer() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.levelConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .map(configBean -> {
                    MoLiaoIntimacyLevelConfigProxy.getInstance().setData(configBean);
                    return configBean;
                });
    }

    @NonNull
    public Single<LevelConfigBean> getIntimacyLevelConfigPreferLocal() {
        LevelConfigBean bean = getIntimacyLevelConfigFromLocal();
        return bean == null
                ? getIntimacyLevelConfigFromServer()
                : Single.just(bean);
    }

    @Nullable
    public com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean getFamilyLevelConfigFromLocal() {
        return MoLiaoFamilyLevelConfigProxy.getInstance().getData();
    }

    /**
     * getFamilyDetail and getFamilyList call the PreferLocal variant first, so this store has
     * happened before they read getFamilyLevelConfigFromLocal inside their mapping steps.
     */
    @NonNull
    public Single<com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean> getFamilyLevelConfigFromServer() {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.levelConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .map(configBean -> {
                    MoLiaoFamilyLevelConfigProxy.getInstance().setData(configBean);
                    return configBean;
                });
    }

    @NonNull
    public Single<com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean> getFamilyLevelConfigPreferLocal() {
        com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean bean = getFamilyLevelConfigFromLocal();
        return bean == null
                ? getFamilyLevelConfigFromServer()
                : Single.just(bean);
    }

    @Nullable
    public StickersBean getStickerSetsFromLocal() {
        return MoLiaoStickerProxy.getInstance().getData();
    }

    @NonNull
    public Single<StickersBean> getStickerSetsFromServer() {
        return com.evdarex.datacenter.http.modules.business.moliao.im.common.Api.stickers()
                .observeOn(AndroidSchedulers.mainThread())
                .map(stickersBean -> {
                    MoLiaoStickerProxy.getInstance().setData(stickersBean);
                    return stickersBean;
                });
    }

    @NonNull
    public Single<StickersBean> getStickerSetsPreferLocal() {
        StickersBean bean = getStickerSetsFromLocal();
        return bean == null
                ? getStickerSetsFromServer()
                : Single.just(bean);
    }

    /**
     * Looks up one sticker by set id and sticker id in the cached sticker sets; the annotation
     * allows null, which callers must handle.
     */
    @Nullable
    public StickersBean.PacketBean.StickerBean resolveSticker(long stickerSetId, long stickerId) {
        return MoLiaoStickerProxy.getInstance().resolveSticker(stickerSetId, stickerId);
    }

    /**
     * Loads one page of nearby users of the other gender and enriches each with four parallel
     * lookups: extended profile, heartbeat eligibility, voice intro and video intro. Gender
     * defaults to 0 when there is no local self profile, which makes the query ask for gender 1.
     * The result keeps the server's order, and an empty page returns an empty list without the
     * extra requests.
     */
    public Single<List<MoLiaoExtendUserBean>> getNearbyUsers(Boolean isCertified, Integer minAge, Integer maxAge, String province, String city, int pageNo, int pageSize, Boolean isRealPerson) {
        TUser selfTUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        int selfGender = selfTUser == null ? 0 : selfTUser.getGender();
        // query users of the other gender
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api
                .nearby(selfGender == 0 ? 1 : 0, isCertified, minAge, maxAge, province, city, pageNo, pageSize, isRealPerson)
                .flatMap(resultBean -> {
                    // Returning here means the zip below never runs with an empty id list.
                    if (resultBean.getUsers().length == 0) {
                        return Single.just(new ArrayList<>());
                    }
                    // Ids are collected in page order. The extended-info list is later read by
                    // index i, so this code relies on getUserExtendInfosNullablePreferLocal
                    // returning one entry per id in the same order.
                    List<Long> uids = new ArrayList<>(resultBean.getUsers().length);
                    for (NearbyBean.UserBean item : resultBean.getUsers()) {
                        uids.add(item.getUser().getUserId());
                    }
                    return Single.zip(
                            UserRepository.getInstance().getUserExtendInfosNullablePreferLocal(uids),
                            com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api.status(uids),
                            com.evdarex.datacenter.http.modules.base.user.voice.Api.info(uids),
                            getUserVideoInfo(uids),
                            (Function4<List<TUserExtendInfo>, StatusBean, InfoBean, MoLiaoUserVideoInfoBean, Object[]>) (extendInfos, statusBean, infoBean, videoInfoBean) -> new Object[]{extendInfos, statusBean, infoBean, videoInfoBean}
                    ).map(objects -> {
                        //获取成功
                        List<TUserExtendInfo> extendInfos = (List<TUserExtendInfo>) objects[0];
                        StatusBean statusBean = (StatusBean) objects[1];
                        InfoBean infoBean = (InfoBean) objects[2];
                        MoLiaoUserVideoInfoBean videoInfoBean = (MoLiaoUserVideoInfoBean) objects[3];

                        //处理
                        Set<Long> heartbeatUids = new HashSet<>(statusBean.getUsers());
                        // Voice and video answers are keyed by user id because, unlike the
                        // extended-info list, they are not read by position.
                        Map<Long, InfoBean.UserBean> userVoiceItemMap = new HashMap<>(infoBean.getUsers().length);
                        for (InfoBean.UserBean item : infoBean.getUsers()) {
                            userVoiceItemMap.put(item.getUserId(), item);
                        }
                        // Only users with a video enter the map, so a user without one gets null
                        // from setVideo's map lookup.
                        Map<Long, MoLiaoUserVideoInfoBean.ItemBean.VideoBean> videoInfoMap = new HashMap<>();
                        for (MoLiaoUserVideoInfoBean.ItemBean item : videoInfoBean.getItems()) {
                            if (item.getVideo() != null) {
                                videoInfoMap.put(item.getUid(), item.getVideo());
                            }
                        }
                        List<MoLiaoExtendUserBean> list = new ArrayList<>(resultBean.getUsers().length);
                        for (int i = 0, size = resultBean.getUsers().length; i < size; ++i) {
                            NearbyBean.UserBean originItem = resultBean.getUsers()[i];
                            long uid = originItem.getUser().getUserId();
                            MoLiaoExtendUserBean item = new MoLiaoExtendUserBean();
                            item.setUser(originItem.getUser());
                            item.setOnline(originItem.getOnline());
                            item.setDistance(originItem.getDistance());
                            item.setIsFocus(originItem.getIsFocus());
                            // Positional read: element i of extendInfos must belong to the i-th
                            // user of the page, matching the order the ids were collected in.
                            item.setExtend(extendInfos.get(i));
                            item.setImId(IDConverterUtil.getIMIdByUserId(uid));
                            item.setIsNewComer(originItem.getIsNewcomer());
                            // A user can receive a heartbeat only if the status response lists
                            // their id.
                            item.setCanHeartbeat(heartbeatUids.contains(uid));
                            InfoBean.UserBean voiceItem = userVoiceItemMap.get(uid);
                            // A voice entry with an empty URL is treated as no voice, and the
                            // item's voice is set to null.
                            if (voiceItem != null && !TextUtils.isEmpty(voiceItem.getUrl())) {
                                MoLiaoExtendUserBean.VoiceBean voiceBean = new MoLiaoExtendUserBean.VoiceBean();
                                voiceBean.setUrl(voiceItem.getUrl());
                                voiceBean.setDuration(voiceItem.getDuration());
                                item.setVoice(voiceBean);
                            } else {
                                item.setVoice(null);
                            }
                            item.setVideo(videoInfoMap.get(uid));
                            list.add(item);
                        }
                        return list;
                    });
                });
    }

    /**
     * Same enrichment pipeline as getNearbyUsers, against the newcomer endpoint. The only
     * difference in the mapping is that every item is marked as a newcomer, whatever the response
     * says.
     */
    public Single<List<MoLiaoExtendUserBean>> getNewComerUsers(Boolean isCertified, Integer minAge, Integer maxAge, String province, String city, int pageNo, int pageSize, Boolean isRealPerson) {
        TUser selfTUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        int selfGender = selfTUser == null ? 0 : selfTUser.getGender();
        // query users of the other gender
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api
                .newComer(selfGender == 0 ? 1 : 0, isCertified, minAge, maxAge, province, city, pageNo, pageSize, isRealPerson)
                .flatMap(resultBean -> {
                    if (resultBean.getUsers().length == 0) {
                        return Single.just(new ArrayList<>());
                    }
                    List<Long> uids = new ArrayList<>(resultBean.getUsers().length);
                    for (NewComerBean.UserBean item : resultBean.getUsers()) {
                        uids.add(item.getUser().getUserId());
                    }
                    return Single.zip(
                            UserRepository.getInstance().getUserExtendInfosNullablePreferLocal(uids),
                            com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api.status(uids),
                            com.evdarex.datacenter.http.modules.base.user.voice.Api.info(uids),
                            getUserVideoInfo(uids),
                            (Function4<List<TUserExtendInfo>, StatusBean, InfoBean, MoLiaoUserVideoInfoBean, Object[]>) (extendInfos, statusBean, infoBean, videoInfoBean) -> new Object[]{extendInfos, statusBean, infoBean, videoInfoBean}
                    ).map(objects -> {
                        //获取成功
                        List<TUserExtendInfo> extendInfos = (List<TUserExtendInfo>) objects[0];
                        StatusBean statusBean = (StatusBean) objects[1];
                        InfoBean infoBean = (InfoBean) objects[2];
                        MoLiaoUserVideoInfoBean videoInfoBean = (MoLiaoUserVideoInfoBean) objects[3];

                        //处理
                        Set<Long> heartbeatUids = new HashSet<>(statusBean.getUsers());
                        Map<Long, InfoBean.UserBean> userVoiceItemMap = new HashMap<>(infoBean.getUsers().length);
                        for (InfoBean.UserBean item : infoBean.getUsers()) {
                            userVoiceItemMap.put(item.getUserId(), item);
                        }
                        Map<Long, MoLiaoUserVideoInfoBean.ItemBean.VideoBean> videoInfoMap = new HashMap<>();
                        for (MoLiaoUserVideoInfoBean.ItemBean item : videoInfoBean.getItems()) {
                            if (item.getVideo() != null) {
                                videoInfoMap.put(item.getUid(), item.getVideo());
                            }
                        }
                        List<MoLiaoExtendUserBean> list = new ArrayList<>(resultBean.getUsers().length);
                        for (int i = 0, size = resultBean.getUsers().length; i < size; ++i) {
                            NewComerBean.UserBean originItem = resultBean.getUsers()[i];
                            long uid = originItem.getUser().getUserId();
                            MoLiaoExtendUserBean item = new MoLiaoExtendUserBean();
                            item.setUser(originItem.getUser());
                            item.setOnline(originItem.getOnline());
                            item.setDistance(originItem.getDistance());
                            item.setIsFocus(originItem.getIsFocus());
                            item.setExtend(extendInfos.get(i));
                            item.setImId(IDConverterUtil.getIMIdByUserId(uid));
                            // Forced to true: every user returned by this endpoint is shown as a
                            // newcomer.
                            item.setIsNewComer(true);
                            item.setCanHeartbeat(heartbeatUids.contains(uid));
                            InfoBean.UserBean voiceItem = userVoiceItemMap.get(uid);
                            if (voiceItem != null && !TextUtils.isEmpty(voiceItem.getUrl())) {
                                MoLiaoExtendUserBean.VoiceBean voiceBean = new MoLiaoExtendUserBean.VoiceBean();
                                voiceBean.setUrl(voiceItem.getUrl());
                                voiceBean.setDuration(voiceItem.getDuration());
                                item.setVoice(voiceBean);
                            } else {
                                item.setVoice(null);
                            }
                            item.setVideo(videoInfoMap.get(uid));
                            list.add(item);
                        }
                        return list;
                    });
                });
    }

    /**
     * Same flow as getNearbyUsers against the recommend endpoint, keeping the server's per-user
     * newcomer flag and the same positional read of extended info.
     */
    public Single<List<MoLiaoExtendUserBean>> getRecommendUsers(Boolean isCertified,
                                                                Integer minAge,
                                                                Integer maxAge,
                                                                String province,
                                                                String city,
                                                                int pageNo,
                                                                int pageSize,
                                                                Boolean isRealPerson) {
        TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        int gender = user == null ? 0 : user.getGender();
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api
                .recommend(gender == 0 ? 1 : 0, isCertified, minAge, maxAge, province, city, pageNo, pageSize, isRealPerson)
                .flatMap(bean -> {
                    if (bean.getUsers().length == 0) {
                        return Single.just(new ArrayList<>());
                    }
                    List<Long> uids = new ArrayList<>(bean.getUsers().length);
                    for (RecommendBean.UserBean item : bean.getUsers()) {
                        uids.add(item.getUser().getUserId());
                    }
                    return Single
                            .zip(
                                    UserRepository.getInstance().getUserExtendInfosNullablePreferLocal(uids),
                                    com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api.status(uids),
                                    com.evdarex.datacenter.http.modules.base.user.voice.Api.info(uids),
                                    getUserVideoInfo(uids),
                                    (userExtendInfos, userHeartbeatStatusBean, userVoiceInfoBean, userVideoInfoBean) ->
                                            new Object[]{userExtendInfos, userHeartbeatStatusBean, userVoiceInfoBean, userVideoInfoBean}
                            )
                            .map(datas -> {
                                //noinspection unchecked
                                List<TUserExtendInfo> extendInfos = (List<TUserExtendInfo>) datas[0];
                                StatusBean statusBean = (StatusBean) datas[1];
                                InfoBean voiceBean = (InfoBean) datas[2];
                                MoLiaoUserVideoInfoBean videoBean = (MoLiaoUserVideoInfoBean) datas[3];
                                Set<Long> heartbeatableUids = new HashSet<>(statusBean.getUsers());
                                Map<Long, InfoBean.UserBean> voiceMap = new HashMap<>(voiceBean.getUsers().length);
                                for (InfoBean.UserBean item : voiceBean.getUsers()) {
                                    voiceMap.put(item.getUserId(), item);
                                }
                                Map<Long, MoLiaoUserVideoInfoBean.ItemBean.VideoBean> videoMap = new HashMap<>();
                                for (MoLiaoUserVideoInfoBean.ItemBean item : videoBean.getItems()) {
                                    if (item.getVideo() != null) {
                                        videoMap.put(item.getUid(), item.getVideo());
                                    }
                                }
                                List<MoLiaoExtendUserBean> items = new ArrayList<>(bean.getUsers().length);
                                for (int i = 0, size = bean.getUsers().length; i < size; i++) {
                                    RecommendBean.UserBean item = bean.getUsers()[i];
                                    long itemUid = item.getUser().getUserId();
                                    MoLiaoExtendUserBean extendItem = new MoLiaoExtendUserBean();
                                    extendItem.setUser(item.getUser());
                                    extendItem.setOnline(item.getOnline());
                                    extendItem.setDistance(item.getDistance());
                                    extendItem.setIsFocus(item.getIsFocus());
                                    extendItem.setExtend(extendInfos.get(i));
                                    extendItem.setImId(IDConverterUtil.getIMIdByUserId(itemUid));
                                    extendItem.setIsNewComer(item.getIsNewcomer());
                                    extendItem.setCanHeartbeat(heartbeatableUids.contains(itemUid));

                                    InfoBean.UserBean voiceItem = voiceMap.get(itemUid);
                                    if (voiceItem != null && !TextUtils.isEmpty(voiceItem.getUrl())) {
                                        MoLiaoExtendUserBean.VoiceBean voice = new MoLiaoExtendUserBean.VoiceBean();
                                        voice.setUrl(voiceItem.getUrl());
                                        voice.setDuration(voiceItem.getDuration());
                                        extendItem.setVoice(voice);
                                    } else {
                                        extendItem.setVoice(null);
                                    }

                                    extendItem.setVideo(videoMap.get(itemUid));
                                    items.add(extendItem);
                                }
                                return items;
                            });
                });
    }

    public Single<com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.InfoBean> getChatSettingInfo() {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.info();
    }

    /**
     * Same setting info as getChatSettingInfo but for another user; uid goes to the user-info
     * endpoint unchanged.
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.InfoBean> getUserChatSettingInfo(Long uid) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.userInfo(uid);
    }

    @Deprecated
    public Single<InfoBeanNew> getChatSettingInfoNew() {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.infoNew();
    }

    /**
     * Each switch setter sends only the new state and returns the server's optional result; no
     * local setting is updated by these methods.
     */
    public Single<Optional<MatchBean>> setChatMatchSwitch(boolean on) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.match(on);
    }

    public Single<Optional<MatchBean>> setResetingSwitch(boolean on) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.reseting(on);
    }

    public Single<Optional<MatchBean>> setShowLevelSwitch(boolean on) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.setting.Api.showLevel(on);
    }

    public Single<Optional<MatchBean>> setShowPositionSwitch(boolean on) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.setting.Api.showPositionSwitch(on);
    }

    public Single<Optional<MatchBean>> setShowMedalSwitch(boolean on) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.setting.Api.updShowMedal(on);
    }

    /**
     * Builds the general-message price choices. The self profile is always fetched from the
     * server, while the chat setting config comes from cache when possible and the self rating is
     * fetched alongside. An empty price table gives no items and tactics 0; otherwise the price
     * bean for the user's own tier is selected and getSetting turns it into items of type 0.
     */
    public Single<MoLiaoChatPriceSettingInfoBean> getChatGeneralPriceSettingInfo() {
        return Single
                .zip(
                        SelfRepository.getInstance().getSelfUserInfoFromServer(),
                        getChatSettingConfigPreferLocal(),
                        SelfRepository.getInstance().getSelfRating(),
                        (tUser, configBean, ratingBean) -> new Object[]{tUser, configBean, ratingBean}
                )
                .map(ts -> {
                    TUser user = (TUser) ts[0];
                    RatingBean ratingBean = (RatingBean) ts[2];
                    com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean configBean
                            = (com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean) ts[1];
                    // No price table means no choices, so an empty item list is returned at once.
                    if (configBean.getPrices().isEmpty()) {
                        MoLiaoChatPriceSettingInfoBean info = new MoLiaoChatPriceSettingInfoBean();
                        info.setItems(Collections.emptyList());
                        info.setTactics(0);
                        return info;
                    }
                    com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean usePriceBean = null;
                    // Stops at the first bean whose level matches. With tactics 0 the level must
                    // equal the user's charm level; any other tactics value, including null, must
                    // match rating plus 100000, so rating 3 matches a bean of level 100003. No
                    // match leaves usePriceBean null, which getSetting turns into an
                    // all-unchoosable list.
                    for (int i = 0, size = configBean.getPrices().size(); i < size; i++) {
                        com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean priceBean
                                = configBean.getPrices().get(i);
                        if (Integer.valueOf(0).equals(configBean.getTactics())) {
                            if (priceBean.getLevel() == user.getCharmLvl()) {
                                // 魅力策略,选择自己的魅力等级
                                usePriceBean = priceBean;
                                break;
                            }
                        } else {
                            if (priceBean.getLevel() == (ratingBean.getRating() + 100000)) {
                                // 个人评级
                                usePriceBean = priceBean;
                                break;
                            }
                        }
                    }
                    // Type 0 makes getSetting read the general price lists of each bean.
                    List<MoLiaoChatPriceSettingInfoBean.ItemBean> items = getSetting(configBean, usePriceBean, ratingBean, 0);
                    MoLiaoChatPriceSettingInfoBean info = new MoLiaoChatPriceSettingInfoBean();
                    info.setItems(items);
                    info.setTactics(configBean.getTactics());
                    return info;
                });
    }

    /**
     * Same tier selection as getChatGeneralPriceSettingInfo, with getSetting type 1 for the voice
     * lists; the empty-table result here leaves tactics unset.
     */
    public Single<MoLiaoChatPriceSettingInfoBean> getChatVoicePriceSettingInfo() {
        return Single
                .zip(
                        SelfRepository.getInstance().getSelfUserInfoFromServer(),
                        getChatSettingConfigPreferLocal(),
                        SelfRepository.getInstance().getSelfRating(),
                        (tUser, configBean, ratingBean) -> new Object[]{tUser, configBean, ratingBean}
                )
                .map(ts -> {
                    TUser user = (TUser) ts[0];
                    RatingBean ratingBean = (RatingBean) ts[2];
                    com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean configBean
                            = (com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean) ts[1];
                    if (configBean.getPrices().isEmpty()) {
                        MoLiaoChatPriceSettingInfoBean info = new MoLiaoChatPriceSettingInfoBean();
                        info.setItems(Collections.emptyList());
                        return info;
                    }
                    com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean usePriceBean = null;
                    for (int i = 0, size = configBean.getPrices().size(); i < size; i++) {
                        com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean priceBean
                                = configBean.getPrices().get(i);
                        if (Integer.valueOf(0).equals(configBean.getTactics())) {
                            if (priceBean.getLevel() == user.getCharmLvl()) {
                                // 魅力策略,选择自己的魅力等级
                                usePriceBean = priceBean;
                                break;
                            }
                        } else {
                            if (priceBean.getLevel() == (ratingBean.getRating() + 100000)) {
                                // 个人评级
                                usePriceBean = priceBean;
                                break;
                            }
                        }
                    }
                    List<MoLiaoChatPriceSettingInfoBean.ItemBean> items = getSetting(configBean, usePriceBean, ratingBean, 1);
                    MoLiaoChatPriceSettingInfoBean info = new MoLiaoChatPriceSettingInfoBean();
                    info.setItems(items);
                    return info;
                });
    }

    /**
     * Same tier selection again, with getSetting type 2 for the video lists; tactics is not copied
     * into the result here either.
     */
    public Single<MoLiaoChatPriceSettingInfoBean> getChatGeneralVideoSettingInfo() {
        return Single
                .zip(
                        SelfRepository.getInstance().getSelfUserInfoFromServer(),
                        getChatSettingConfigPreferLocal(),
                        SelfRepository.getInstance().getSelfRating(),
                        (tUser, configBean, ratingBean) -> new Object[]{tUser, configBean, ratingBean}
                )
                .map(ts -> {
                    TUser user = (TUser) ts[0];
                    RatingBean ratingBean = (RatingBean) ts[2];
                    com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean configBean
                            = (com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean) ts[1];
                    if (configBean.getPrices().isEmpty()) {
                        MoLiaoChatPriceSettingInfoBean info = new MoLiaoChatPriceSettingInfoBean();
                        info.setItems(Collections.emptyList());
                        return info;
                    }
                    com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean usePriceBean = null;
                    for (int i = 0, size = configBean.getPrices().size(); i < size; i++) {
                        com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean priceBean
                                = configBean.getPrices().get(i);
                        if (Integer.valueOf(0).equals(configBean.getTactics())) {
                            if (priceBean.getLevel() == user.getCharmLvl()) {
                                // 魅力策略,选择自己的魅力等级
                                usePriceBean = priceBean;
                                break;
                            }
                        } else {
                            if (priceBean.getLevel() == (ratingBean.getRating() + 100000)) {
                                // 个人评级
                                usePriceBean = priceBean;
                                break;
                            }
                        }
                    }
                    List<MoLiaoChatPriceSettingInfoBean.ItemBean> items = getSetting(configBean, usePriceBean, ratingBean, 2);
                    MoLiaoChatPriceSettingInfoBean info = new MoLiaoChatPriceSettingInfoBean();
                    info.setItems(items);
                    return info;
                });
    }

    /**
     * Turns the price table into display items for one kind of price: type 0 general, 1 voice, 2
     * video, anything else an empty list. Prices of the caller's own tier come first, all
     * choosable; every other price in the last bean follows, unchoosable and described by the
     * first tier that offers it. Example, tactics 0, tiers level 1 [0,10], level 2 [0,10,20],
     * level 3 [0,10,20,30], own tier level 2: items 0, 10, 20 choosable, then 30 unchoosable
     * described with level 3.
     */
    private List<MoLiaoChatPriceSettingInfoBean.ItemBean> getSetting(com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean configBean,
                                                                     com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean usePriceBean,
                                                                     RatingBean ratingBean,
                                                                     int type) {
        List<com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean> priceBeanList = configBean.getPrices();
        List<Long> allPrice = new ArrayList<>();
        if (type == 0) {
            // The last bean is read as the full price list, so the table must not be empty; all
            // three callers return early on an empty table.
            allPrice = priceBeanList.get(priceBeanList.size() - 1).getGeneral();
        } else if (type == 1) {
            allPrice = priceBeanList.get(priceBeanList.size() - 1).getVoice();
        } else if (type == 2) {
            allPrice = priceBeanList.get(priceBeanList.size() - 1).getVideo();
        } else {
            return new ArrayList<>();
        }

        List<Long> selfLevelPrice = new ArrayList<>();
        // 没有匹配的等级时,自己可选的价格为空
        if (usePriceBean != null) {
            if (type == 0) {
                selfLevelPrice = usePriceBean.getGeneral();
            } else if (type == 1) {
                selfLevelPrice = usePriceBean.getVoice();
            } else if (type == 2) {
                selfLevelPrice = usePriceBean.getVideo();
            }
        }

        List<MoLiaoChatPriceSettingInfoBean.ItemBean> items = new ArrayList<>(configBean.getPrices().get(configBean.getPrices().size() - 1).getVoice().size());
        // Runs only when usePriceBean is non-null, since otherwise selfLevelPrice stays empty, so
        // every item added in this loop ends up choosable. Price 0 gets the free text and any
        // other value is formatted into the price string.
        for (long item :
                selfLevelPrice) {
            MoLiaoChatPriceSettingInfoBean.ItemBean itemBean = new MoLiaoChatPriceSettingInfoBean.ItemBean();
            itemBean.setValue(item);
            if (usePriceBean == null) {
                itemBean.setChoosable(false);
            } else {
                itemBean.setChoosable(true);
            }
            itemBean.setDesc(item == 0 ? Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_free) : I18nUtil.formatString(Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_price), item));
            items.add(itemBean);
        }

        // Copied before removeAll so the config's own list stays unchanged; removeAll drops every
        // occurrence of each own-tier price, leaving only prices above or outside the caller's
        // tier.
        List<Long> itemAllPrice = new ArrayList<>(allPrice);
        itemAllPrice.removeAll(selfLevelPrice);

        if (!itemAllPrice.isEmpty()) {
            for (long item :
                    itemAllPrice) {
                MoLiaoChatPriceSettingInfoBean.ItemBean itemBean = new MoLiaoChatPriceSettingInfoBean.ItemBean();
                itemBean.setValue(item);
                // The rating flag starts true only for tactics 1; the tier search below overwrites
                // it once a tier is found.
                itemBean.setRatting(Integer.valueOf(1).equals(configBean.getTactics()));
                if (usePriceBean == null) {
                    itemBean.setChoosable(false);
                } else {
                    itemBean.setChoosable(true);
                }
                // 价格描述
                String priceDesc = item == 0 ?
                        Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_free) :
                        I18nUtil.formatString(Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_price), item);

                // Finds the lowest-index tier whose list holds this price. The prices come from
                // the last tier's list, so the search always finds a match by the last tier at the
                // latest, and every item added after it is unchoosable.
                for (int i = 0, size = configBean.getPrices().size(); i < size; i++) {
                    com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean priceBean
                            = configBean.getPrices().get(i);
                    List<Long> check = new ArrayList<>();
                    if (type == 0) {
                        check = priceBean.getGeneral();
                    } else if (type == 1) {
                        check = priceBean.getVoice();
                    } else if (type == 2) {
                        check = priceBean.getVideo();
                    }
                    if (!check.contains(item)) {
                        continue;
                    }
                    // 魅力策略 or 个人评级
                    itemBean.setTc(Integer.valueOf(2).equals(configBean.getTactics()));
                    // Tactics 0 describes the price with the tier's numeric level; every other
                    // tactics value takes the rating-label path.
                    if (Integer.valueOf(0).equals(configBean.getTactics())) {
                        // 魅力策略
                        itemBean.setRatting(false);
                        itemBean.setDesc(I18nUtil.formatString(Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_price_unchoosable),
                                priceDesc, priceBean.getLevel()));
                    } else {
                        // 个人评级
                        itemBean.setRatting(true);
                        String level;
                        // Maps the tier level to a rating label: 100002 gives B, 100003 A, 100004
                        // S, 111111 a fixed text label, and any other level C.
                        switch (priceBean.getLevel()) {
                            case 100002:
                                level = "B";
                                break;
                            case 100003:
                                level = "A";
                                break;
                            case 100004:
                                level = "S";
                                break;
                            case 111111:
                                level = "下级";
                                break;
                            default:
                                level = "C";
                                break;
                        }
                        // When tactics is 2, tc was set true above and only the price text is
                        // shown, without the rating suffix.
                        if (itemBean.getTc() != null && itemBean.getTc()) {
                            itemBean.setDesc(priceDesc);
                        } else {
                            itemBean.setDesc(priceDesc + I18nUtil.formatString(
                                    Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_rating_price_unchoosable), level));
                        }
                    }
                    itemBean.setChoosable(false);
                    break;
                }
                items.add(itemBean);
            }
        }
        return items;
    }

    /**
     * The three price setters send the chosen value as is; nothing here checks it against the
     * choices getSetting marked as choosable.
     */
    public Single<Optional<GeneralPriceBean>> setChatGeneralPrice(long price) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.generalPrice(price);
    }

    public Single<Optional<VoicePriceBean>> setChatVoicePrice(long price) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.voicePrice(price);
    }

    public Single<Optional<VideoPriceBean>> setChatVideoPrice(long price) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.videoPrice(price);
    }

    /**
     * Checks a client-side limit before calling the server. For a self profile with gender 0, when
     * the hall config sets a positive unread limit and the total unread count has reached it, no
     * request is sent; with limit 50, an unread total of 50 fails and 49 goes through. On success
     * a HeartbeatEvent for the target user is posted on the main thread before the bean is
     * emitted.
     */
    public Single<HeartbeatBean> heartbeat(long userId) {
        TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean config = getConfigFromLocal();
        if (user != null
                && user.getGender() == 0
                && config != null
                && config.getUnreadMessageCount() > 0
                && getConversationTotalUnreadMessageNum() >= config.getUnreadMessageCount()) {
            // 当前未读消息数达到限制
            return Single
                    .just(true)
                    .observeOn(Schedulers.io())
                    .map(o -> {
                        // Runs on the io scheduler; the global failure handler is called with code
                        // -102 first, then the Single errors with an ApiException of the same
                        // code, so both the global handling and the caller's error path see it.
                        HttpConverter.handleGlobalFailedEvent(-102, null);
                        throw new ApiException(-102, HttpResponseBean.getCodeMessage(-102));
                    });
        } else {
            return com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api
                    .heartbeat(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(bean -> {
                        // Posted only after the server accepts the heartbeat, carrying the target
                        // user id.
                        getEventBus().post(new HeartbeatEvent(userId));
                        return bean;
                    });
        }
    }

    public Single<Optional<GiftBean>> heartbeatGift(long userId, long giftId) {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api.gift(userId, giftId);
    }

    /**
     * Batch heartbeat for several users in one request; unlike heartbeat, no local unread limit is
     * checked and no HeartbeatEvent is posted.
     */
    public Single<BatchBean> heartbeatBatch(List<Long> uids) {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api.batch(uids);
    }

    public Single<StatusBean> getUserHeartbeatList(List<Long> uids) {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api.status(uids);
    }

    public Single<CountBean> getUserHeartbeatCount(long uid) {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api.count(uid);
    }

    public Single<GreetingBean> heartbeatGreeting() {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api.greeting();
    }

    public Single<Optional<GreetingUpdateBean>> updateHeartbeatGreeting(String greetingContent) {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api.greetingUpdate(greetingContent);
    }

    public Single<Optional<VisitBean>> visitUser(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.visit.Api.visit(userId);
    }

    /**
     * Loads one visitor page and attaches extended profiles by position; an empty page returns an
     * empty list without the profile request. Each item keeps the visit count and last visit time
     * from the server.
     */
    public Single<MoLiaoVisitorListBean> getVisitorList(int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.visit.Api.list(pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(listBean -> {
                    if (listBean.getUsers().length == 0) {
                        MoLiaoVisitorListBean moLiaoVisitorListBean = new MoLiaoVisitorListBean();
                        moLiaoVisitorListBean.setItems(Collections.emptyList());
                        return Single.just(moLiaoVisitorListBean);
                    } else {
                        List<Long> userIds = new ArrayList<>();
                        for (ListBean.UserBean userBean : listBean.getUsers()) {
                            userIds.add(userBean.getUser().getUserId());
                        }
                        return UserRepository.getInstance().getUserExtendInfosNullablePreferLocal(userIds)
                                .map(extendInfos -> {
                                    List<MoLiaoVisitorListBean.ItemBean> visitors = new ArrayList<>(listBean.getUsers().length);
                                    for (int i = 0, length = listBean.getUsers().length; i < length; ++i) {
                                        ListBean.UserBean userBean = listBean.getUsers()[i];
                                        MoLiaoVisitorListBean.ItemBean visitor = new MoLiaoVisitorListBean.ItemBean();
                                        visitor.setUser(userBean.getUser());
                                        // Index-matched with userIds, which were added in page
                                        // order, so the extended-info list must come back in that
                                        // same order.
                                        visitor.setExtendInfo(extendInfos.get(i));
                                        visitor.setLastVisitTime(userBean.getLastVisitTime());
                                        visitor.setVisitCount(userBean.getVisitCount());
                                        visitors.add(visitor);
                                    }

                                    MoLiaoVisitorListBean moLiaoVisitorListBean = new MoLiaoVisitorListBean();
                                    moLiaoVisitorListBean.setItems(visitors);
                                    return moLiaoVisitorListBean;
                                });
                    }
                });
    }

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.InfoBean> getSelfVisitInfo() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.visit.Api.info();
    }

    public int getNewVisitorNum() {
        return VisitorProxy.getInstance().getNewVisitorNum();
    }

    /**
     * Reads the new-visitor ids from VisitorProxy and loads profiles, local first, for at most the
     * first three; an empty list yields an empty result with no profile request.
     */
    public Single<MoLiaoNewVisitorsBean> getSelfNewVisitors() {
        return VisitorProxy.getInstance().getNewVisitors()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(bean -> {
                    if (bean.getUsers().isEmpty()) {
                        MoLiaoNewVisitorsBean newVisitorsBean = new MoLiaoNewVisitorsBean();
                        newVisitorsBean.setUsers(Collections.emptyList());
                        return Single.just(newVisitorsBean);
                    } else {
                        // subList returns a view of the first three ids; five new visitors
                        // therefore load three profiles, while two load both.
                        List<Long> userIds = bean.getUsers().size() > 3 ? bean.getUsers().subList(0, 3) : bean.getUsers();
                        return UserRepository.getInstance().getUserInfosPreferLocal(userIds)
                                .map(users -> {
                                    MoLiaoNewVisitorsBean newVisitorsBean = new MoLiaoNewVisitorsBean();
                                    newVisitorsBean.setUsers(users);
                                    return newVisitorsBean;
                                });
                    }
                });
    }

    public Single<Optional<ResetNewVisitorsBean>> resetSelfNewVisitors() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.visit.Api.resetNewVisitors();
    }

    public Single<Optional<TimeBean>> uploadVisitTime(long userId, long time) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.visit.Api.time(userId, time);
    }

    /**
     * The task getters and actions from here on delegate to MoLiaoTaskManager; their change
     * notifications reach subscribers through the listener the constructor registers.
     */
    public MoLiaoHomeTaskInfo getHomeTask() {
        return MoLiaoTaskManager.getInstance().getHomeTask();
    }

    public MoLiaoChatTaskInfo getChatTask() {
        return MoLiaoTaskManager.getInstance().getChatTask();
    }

    public void closeChatTask() {
        MoLiaoTaskManager.getInstance().closeChatTask();
    }

    public List<MoLiaoMessageTaskInfo> getMessageTasks() {
        return MoLiaoTaskManager.getInstance().getMessageTasks();
    }

    public void closeMessageTask() {
        MoLiaoTaskManager.getInstance().closeMessageTask();
    }

    public MoLiaoUploadAvatarTaskInfo getUploadAvatarTask() {
        return MoLiaoTaskManager.getInstance().getUploadAvatarTask();
    }

    public MoLiaoTaskInfoBean getTaskList() {
        return MoLiaoTaskManager.getInstance().getTaskList();
    }

    public Single<MoLiaoTaskRewardInfo> receiveTaskReward(long taskId) {
        return MoLiaoTaskManager.getInstance().receiveTaskReward(taskId);
    }

    public List<MoLiaoUserInfoTaskInfoBean> getUserInfoTaskList() {
        return MoLiaoTaskManager.getInstance().getUserInfoTasks();
    }

    public Single<Boolean> isUserInfoTaskComplete() {
        return MoLiaoTaskManager.getInstance().isUserInfoTaskComplete();
    }

    public Single<MoLiaoCertifyTaskInfoBean> getCertifyTaskInfo() {
        return MoLiaoTaskManager.getInstance().getCertifyTaskInfo();
    }

    public Single<Optional<MoLiaoTaskRegisterInfo>> getRegisterInfo() {
        return MoLiaoTaskManager.getInstance().getRegisterInfo();
    }

    public Single<MoLiaoTaskRewardInfo> receiveRegisterAward() {
        return MoLiaoTaskManager.getInstance().receiveRegisterAward();
    }

    public Single<ListV2Bean.TaskBean> getTaskInfo(long id){
        return MoLiaoTaskManager.getInstance().getTaskInfo(id);
    }

    /**
     * Uses device time from System.currentTimeMillis, unlike the tip checks above that use server
     * time; returns true unless the last show fell on the same day.
     */
    public boolean shouldShowSignInfo() {
        long lastShowSignTime = UserSettingInfoProxy.getInstance().getLastShowSignTime();
        long now = System.currentTimeMillis();
        boolean sameDay = TimeUtil.isSameDay(now, lastShowSignTime);
        return !sameDay;
    }

    public void setSignInfoShowed() {
        UserSettingInfoProxy.getInstance().setLastShowSignTime(System.currentTimeMillis());
    }

    public Single<SignInfoBean> getSignInfo() {
        return MoLiaoTaskManager.getInstance().getSignInfo();
    }

    public Single<Optional<SignInBean>> signIn() {
        return MoLiaoTaskManager.getInstance().signIn();
    }

    /**
     * Looks up the stored conversation for the conversation id derived from this user id; when no
     * conversation is stored, the tip counts as not closed.
     */
    public Single<Boolean> isChatVideoTipClosed(long userId) {
        return ConversationProxy.getInstance().getById(IDConverterUtil.getIMConversationIdByUserId(userId))
                .map(conversation -> {
                    if (conversation.isPresent()) {
                        return conversation.get().isVideoTipClosed();
                    } else {
                        return false;
                    }
                });
    }

    public Single<Boolean> closeChatVideoTip(long userId) {
        return ConversationProxy.getInstance().setVideoTipClosed(IDConverterUtil.getIMConversationIdByUserId(userId), true);
    }

    /**
     * Uses the exchange shop id from the hall config to fetch that shop's goods and copies each
     * into an ExchangeShopItemBean in response order, with the price converted to long.
     */
    public Single<List<ExchangeShopItemBean>> getExchangeShopItems() {
        return getConfigPreferLocal().observeOn(AndroidSchedulers.mainThread())
                .flatMap(configBean -> {
                    return com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.Api.getGoods(Collections.singletonList(configBean.getExchangeShopId()))
                            .map(bean -> {
                                List<ExchangeShopItemBean> items = new ArrayList<>(bean.getGoods().length);
                                for (GoodsInfoBean goodsInfoBean : bean.getGoods()) {
                                    ExchangeShopItemBean item = new ExchangeShopItemBean();
                                    item.setId(goodsInfoBean.getId());
                                    item.setName(goodsInfoBean.getName());
                                    item.setIcon(goodsInfoBean.getIcon());
                                    item.setDesc(goodsInfoBean.getDesc());
                                    item.setPrice(((long) goodsInfoBean.getPrice()));
                                    items.add(item);
                                }
                                return items;
                            });
                });
    }

    /**
     * Submits an order for quantity 1 with a null third argument and reduces any successful
     * response to true; failures surface as errors of the Single.
     */
    public Single<Boolean> bugExchangeShopItem(long id) {
        return com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.Api.submitOrder(id, 1, null)
                .map(bean -> true);
    }

    /**
     * Local setting only; getFateUsers reads it and returns an empty list while it is off.
     */
    public void setFateOpen(boolean open) {
        UserSettingInfoProxy.getInstance().setFateOpen(open);
    }

    public boolean isFateOpen() {
        return UserSettingInfoProxy.getInstance().isFateOpen();
    }

    public void setRecommendOpen(boolean open) {
        UserSettingInfoProxy.getInstance().setRecommendOpen(open);
    }

    public boolean isRecommendOpen() {
        return UserSettingInfoProxy.getInstance().isRecommendOpen();
    }

    public boolean isShowMyLevel() {
        return UserSettingInfoProxy.getInstance().isShowMyLevel();
    }

    public Single<Boolean> setShowGuard(boolean showGuard) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.setting.Api.showGuard(showGuard)
                .map(optional -> true);
    }

    public Single<ShowGuardBean> getUserShowGuardSetting(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.showGuard(userId);
    }

    /**
     * Returns an empty list unless every gate passes: fate must be switched on, it must not
     * already have been shown on the same device day, the self profile's gender must be 1, and the
     * server must return at least two user ids. Only a successful full load stores the current
     * time as the last show time, so an empty or failed result lets a later call try again the
     * same day.
     */
    public Single<MoLiaoFateUsersBean> getFateUsers() {
        if (!isFateOpen() ||
                TimeUtil.isSameDay(UserSettingInfoProxy.getInstance().getLastShowFateTime(), System.currentTimeMillis())) {
            MoLiaoFateUsersBean bean = new MoLiaoFateUsersBean();
            bean.setItems(Collections.emptyList());
            return Single.just(bean);
        }
        // The self profile comes local first; only its gender is used for the gate below.
        return SelfRepository.getInstance().getSelfUserInfoPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(selfUser -> {
                    if (selfUser.getGender() != 1) {
                        MoLiaoFateUsersBean bean = new MoLiaoFateUsersBean();
                        bean.setItems(Collections.emptyList());
                        return Single.just(bean);
                    } else {
                        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api.fate()
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(userIds -> {
                                    // Fewer than two ids shows nothing, so a single match is never
                                    // displayed on its own.
                                    if (userIds.getUsers().size() < 2) {
                                        MoLiaoFateUsersBean bean = new MoLiaoFateUsersBean();
                                        bean.setItems(Collections.emptyList());
                                        return Single.just(bean);
                                    } else {
                                        return Single.zip(
                                                        UserRepository.getInstance().getUserInfosPreferLocal(userIds.getUsers()),
                                                        UserRepository.getInstance().getUserExtendInfosNullablePreferLocal(userIds.getUsers()),
                                                        (users, extendInfos) -> new Object[]{users, extendInfos}
                                                )
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .map(params -> {
                                                    // Both lists are read by position, relying on each
                                                    // repository call returning one entry per requested
                                                    // id in request order.
                                                    List<TUser> users = (List<TUser>) params[0];
                                                    List<TUserExtendInfo> extendInfos = (List<TUserExtendInfo>) params[1];
                                                    List<MoLiaoFateUsersBean.ItemBean> items = new ArrayList<>(users.size());
                                                    for (int i = 0, length = users.size(); i < length; ++i) {
                                                        MoLiaoFateUsersBean.ItemBean item = new MoLiaoFateUsersBean.ItemBean();
                                                        item.setUser(users.get(i));
                                                        item.setUserExtend(extendInfos.get(i));
                                                        items.add(item);
                                                    }

                                                    MoLiaoFateUsersBean bean = new MoLiaoFateUsersBean();
                                                    bean.setItems(items);

                                                    // Recorded with device time, matching the same-day
                                                    // check at the top of the method.
                                                    UserSettingInfoProxy.getInstance().setLastShowFateTime(System.currentTimeMillis());
                                                    return bean;
                                                });
                                    }
                                });
                    }
                });
    }

    public Single<UserInfoBean> getSelfInvitationCode() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.userInfo();
    }

    public Single<Boolean> bindCode(String code) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.bind(code).map(optional -> true);
    }

    public Single<ParentInfo> parentId(){
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.parentId();
    }

    /**
     * Overload that binds with a parent id, an invite code and a picture instead of a code alone;
     * both overloads reduce any successful response to true.
     */
    public Single<Boolean> bindCode(Integer parentId, String inviteCode, String invitePic){
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.bind(parentId,inviteCode,invitePic).map(optional -> true);
    }

    public Single<BindCodeListBean> getBindCodeApplyList(int pageNo, int pageSize){
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.getBindCodeApplyList(pageNo, pageSize);
    }

    /**
     * Pairs each income entry with a profile loaded local first, matching by position; an empty
     * page returns an empty item list without the profile request.
     */
    public Single<MoLiaoInvitationIncomeDetailBean> getInvitationIncomeDetail(int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.incomeDetail(pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(listBean -> {
                    if (listBean.getUsers().isEmpty()) {
                        MoLiaoInvitationIncomeDetailBean bean = new MoLiaoInvitationIncomeDetailBean();
                        bean.setItems(Collections.emptyList());
                        return Single.just(bean);
                    } else {
                        List<Long> userIds = new ArrayList<>(listBean.getUsers().size());
                        for (IncomeDetailBean.UserBean userBean : listBean.getUsers()) {
                            userIds.add(userBean.getUserId());
                        }
                        return UserRepository.getInstance().getUserInfosPreferLocal(userIds)
                                .map(users -> {
                                    List<MoLiaoInvitationIncomeDetailBean.ItemBean> items = new ArrayList<>(listBean.getUsers().size());

                                    for (int i = 0, size = listBean.getUsers().size(); i < size; ++i) {
                                        MoLiaoInvitationIncomeDetailBean.ItemBean item = new MoLiaoInvitationIncomeDetailBean.ItemBean();
                                        item.setUser(users.get(i));
                                        item.setAmount(listBean.getUsers().get(i).getAmount());
                                        items.add(item);
                                    }

                                    MoLiaoInvitationIncomeDetailBean bean = new MoLiaoInvitationIncomeDetailBean();
                                    bean.setItems(items);
                                    return bean;
                                });
                    }
                });
    }

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.InfoBean> getInvitationCount() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.info();
    }

    /**
     * Paging uses lastInviteId and pageSize rather than a page number; each item keeps the
     * server's id and time plus the profile at the same position.
     */
    public Single<MoLiaoInvitationUserListBean> getInvitationUserList(Long lastInviteId, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.users(lastInviteId, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(listBean -> {
                    if (listBean.getUsers().isEmpty()) {
                        MoLiaoInvitationUserListBean bean = new MoLiaoInvitationUserListBean();
                        bean.setItems(Collections.emptyList());
                        return Single.just(bean);
                    } else {
                        List<Long> userIds = new ArrayList<>(listBean.getUsers().size());
                        for (UsersBean.UserBean userBean : listBean.getUsers()) {
                            userIds.add(userBean.getUserId());
                        }
                        return UserRepository.getInstance().getUserInfosPreferLocal(userIds)
                                .map(users -> {
                                    List<MoLiaoInvitationUserListBean.ItemBean> items = new ArrayList<>(listBean.getUsers().size());

                                    for (int i = 0, size = listBean.getUsers().size(); i < size; ++i) {
                                        UsersBean.UserBean userBean = listBean.getUsers().get(i);
                                        MoLiaoInvitationUserListBean.ItemBean item = new MoLiaoInvitationUserListBean.ItemBean();
                                        item.setId(userBean.getId());
                                        item.setUser(users.get(i));
                                        item.setTime(userBean.getTime());
                                        items.add(item);
                                    }

                                    MoLiaoInvitationUserListBean bean = new MoLiaoInvitationUserListBean();
                                    bean.setItems(items);
                                    return bean;
                                });
                    }
                });
    }

    /**
     * Ranks are computed locally as (pageNo - 1) * pageSize + i + 1, so page 2 with page size 20
     * starts at rank 21; this expects pageNo to start at 1.
     */
    public Single<MoLiaoInvitationRewardListBean> getInvitationRewardRankList(int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.invitation.Api.rewardRankList(pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .map(listBean -> {
                    if (listBean.getUsers().isEmpty()) {
                        MoLiaoInvitationRewardListBean bean = new MoLiaoInvitationRewardListBean();
                        bean.setItems(Collections.emptyList());
                        return bean;
                    } else {
                        int rankOffset = (pageNo - 1) * pageSize;
                        List<MoLiaoInvitationRewardListBean.ItemBean> items = new ArrayList<>(listBean.getUsers().size());

                        for (int i = 0, size = listBean.getUsers().size(); i < size; ++i) {
                            RewardRankListBean.UserBean userBean = listBean.getUsers().get(i);
                            MoLiaoInvitationRewardListBean.ItemBean item = new MoLiaoInvitationRewardListBean.ItemBean();
                            item.setRank(rankOffset + i + 1);
                            item.setNickname(userBean.getNickname());
                            item.setPortrait(userBean.getPortrait());
                            item.setAmount(listBean.getUsers().get(i).getAmount());
                            items.add(item);
                        }

                        MoLiaoInvitationRewardListBean bean = new MoLiaoInvitationRewardListBean();
                        bean.setItems(items);
                        return bean;
                    }
                });
    }

    /**
     * Builds the share link from the cached server config's share URL plus a code query parameter
     * from the invitation info; base URL u and code ABC give u?code=ABC.
     */
    public Single<String> getInvitationShareUrl() {
        return getSelfInvitationCode()
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> {
                    // The server config must already be cached; if it is missing, the exception
                    // thrown inside map fails the Single.
                    String shareUrl = CommonRepository.getInstance().getServerConfigFromLocal().getData().getShareUrl();
                    return shareUrl + "?code=" + bean.getCode();
                });
    }

    public Single<Optional<LikeBean>> likeRes(long targetUserId, int type, String url) {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.like.Api.like(targetUserId, type, url);

    }



    /**
     * Tags each query with its list index as id so the response can be put back into request
     * order. Example: three params get ids 0, 1 and 2; whatever order the server answers in,
     * sorting by id restores 0, 1, 2, and result i then belongs to param i.
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.StatusBean> getResLikeStatus(List<MoLiaoGetResLikeStatusParamBean> params) {
        List<StatusParamBean> paramBeans = new ArrayList<>(params.size());
        for (int i = 0, size = params.size(); i < size; i++) {
            MoLiaoGetResLikeStatusParamBean param = params.get(i);
            StatusParamBean paramBean = new StatusParamBean();
            paramBean.setId(i);
            paramBean.setUserId(param.getUserId());
            paramBean.setType(param.getType());
            paramBean.setUrl(param.getUrl());
            paramBeans.add(paramBean);
        }
        return com.evdarex.datacenter.http.modules.business.moliao.hall.like.Api.status(paramBeans)
                .observeOn(AndroidSchedulers.mainThread())
                .map(s -> {
                    // 返回结果的length不等于输入，则返回错误，以免下标越界
                    if (s.getResults().size() != params.size()) {
                        // A result count that differs from the request count fails the Single with
                        // ApiException code 1, which keeps the by-index reading of results in
                        // range.
                        throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_http_code_failed));
                    }
                    //根据id排序
                    Collections.sort(s.getResults(), (o1, o2) -> (int) (o1.getId() - o2.getId()));
                    return s;
                });
    }

    //获取用户的点赞总数

    public Single<com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.CountBean> getUserLikeCount(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.like.Api.count(userId);
    }

    //获取用户拥有的勋章。如果用户没有勋章，则返回所有勋章中isDefault为true的勋章，按sort由大到小排序


    public Single<MoLiaoUserHomeMedalBean> getUserHomeMedal(long userId) {
        // Zips the medal config with the user's owned medal ids. Only the owned path increments
        // the count, and only for ids the config resolves, so the default-medal path always
        // reports count 0 and an owned id missing from the config is neither shown nor counted.
        return Single
                .zip(
                        getMedalConfigPreferLocal(),
                        com.evdarex.datacenter.http.modules.business.moliao.user.medal.Api.owned(userId),
                        (a, b) -> new Object[]{a, b}
                )
                .observeOn(AndroidSchedulers.mainThread())
                .map(a -> {
                    com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean) a[0];
                    OwnedBean owned = (OwnedBean) a[1];
                    List<MoLiaoUserHomeMedalBean.MedalBean> medals;
                    int num = 0;
                    if (owned.getMedals().isEmpty()) {
                        List<com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean.MedalBean> defaultMedals = new ArrayList<>();
                        for (com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean.MedalBean medal : config.getMedals()) {
                            if (medal.isDefault()) {
                                defaultMedals.add(medal);
                            }
                        }
                        // Descending by sort value: sorts 3, 9 and 5 become 9, 5, 3.
                        Collections.sort(defaultMedals, (o1, o2) -> o2.getSort() - o1.getSort());
                        medals = new ArrayList<>(defaultMedals.size());
                        for (com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean.MedalBean medal : defaultMedals) {
                            MoLiaoUserHomeMedalBean.MedalBean b = new MoLiaoUserHomeMedalBean.MedalBean();
                            b.setMedal(medal);
                            b.setGotten(false);
                            medals.add(b);
                        }
                    } else {
                        medals = new ArrayList<>(owned.getMedals().size());
                        for (Long medalId : owned.getMedals()) {
                            com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean.MedalBean medal = config.getMedalById(medalId);
                            if (medal != null) {
                                num++;
                                MoLiaoUserHomeMedalBean.MedalBean b = new MoLiaoUserHomeMedalBean.MedalBean();
                                b.setMedal(medal);
                                b.setGotten(true);
                                medals.add(b);
                            }
                        }
                    }
                    MoLiaoUserHomeMedalBean r = new MoLiaoUserHomeMedalBean();
                    r.setCount(num);
                    r.setMedals(medals);
                    return r;
                });
    }

    //获取某个用户所有勋章的获得情况（按性别过滤）。
    // 排序：已获得在前，未获得在后，同组内按sort由大到小。



    public Single<MoLiaoUserMedalWallBean> getUserMedalWall(long userId) {
        // totalNum counts the medals that pass the gender filter and gottenNum those among them
        // that are also owned; owned ids absent from the config are not counted at all.
        return Single
                .zip(
                        getMedalConfigPreferLocal(),
                        com.evdarex.datacenter.http.modules.business.moliao.user.medal.Api.owned(userId),
                        UserRepository.getInstance().getUserInfoPreferLocal(userId),
                        (a, b, c) -> new Object[]{a, b, c}
                )
                .observeOn(AndroidSchedulers.mainThread())
                .map(a -> {
                    com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean config = (com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean) a[0];
                    OwnedBean owned = (OwnedBean) a[1];
                    TUser user = (TUser) a[2];
                    //根据性别过滤
                    List<MoLiaoUserMedalWallBean.MedalBean> medals = new ArrayList<>();
                    int totalNum = 0;
                    int gottenNum = 0;
                    for (com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean.MedalBean medal : config.getMedals()) {
                        // A medal with gender 1 is only for users of gender 1, and one with gender
                        // 0 only for users of gender 0; medals with any other gender value apply
                        // to everyone.
                        if (medal.getGender() == 1 && user.getGender() != 1 || medal.getGender() == 0 && user.getGender() != 0) {
                            continue;
                        }
                        totalNum++;
                        MoLiaoUserMedalWallBean.MedalBean b = new MoLiaoUserMedalWallBean.MedalBean();
                        b.setMedal(medal);
                        if (owned.getMedals().contains(medal.getId())) {
                            gottenNum++;
                            b.setGotten(true);
                        } else {
                            b.setGotten(false);
                        }
                        medals.add(b);
                    }
                    // Owned medals first, and within each group the higher sort first; owned sort
                    // 2, unowned sort 9 and owned sort 7 end up ordered 7, 2, 9.
                    Collections.sort(medals, (o1, o2) -> {
                        if (o1.isGotten() == o2.isGotten()) {
                            return o2.getMedal().getSort() - o1.getMedal().getSort();
                        } else {
                            if (o1.isGotten()) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    });

                    MoLiaoUserMedalWallBean r = new MoLiaoUserMedalWallBean();
                    r.setTotalNum(totalNum);
                    r.setGottenNum(gottenNum);
                    r.setMedals(medals);
                    return r;
                });
    }

    //获取与某个用户通话需要满足的亲密度


    public Single<IntimacyBean> getUserCallRequirement(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.call.Api.intimacy(userId);
    }

    //获取与某个用户的亲密度详情


    public Single<MoLiaoIntimacyDetailBean> getUserIntimacyDetail(long userId) {
        // Combines the current intimacy with the user, fetched from the server, the call threshold
        // and the level config. The gap to the next level is set only when a next level exists:
        // intimacy 80 with the next level at 100 gives lack 20, while at the top level lack is
        // left unset.
        return Single
                .zip(
                        UserRepository.getInstance().getUserIntimacyInfosFromServer(Collections.singletonList(userId)).map(a -> a.get(0)),
                        getUserCallRequirement(userId),
                        getIntimacyLevelConfigPreferLocal(),
                        (a, b, c) -> new Object[]{a, b, c}
                )
                .map(a -> {
                    TUserIntimacyInfo userIntimacyInfo = (TUserIntimacyInfo) a[0];
                    IntimacyBean callRequirement = (IntimacyBean) a[1];
                    LevelConfigBean config = (LevelConfigBean) a[2];
                    double intimacy = userIntimacyInfo.getIntimacy();
                    MoLiaoIntimacyDetailBean b = new MoLiaoIntimacyDetailBean();
                    b.setIntimacy(intimacy);
                    b.setLevel(config.getLevelByIntimacy(intimacy));
                    LevelConfigBean.LevelBean nextLevel = config.getNextLevelByIntimacy(intimacy);
                    b.setNextLevel(nextLevel);
                    if (nextLevel != null) {
                        b.setLack(nextLevel.getIntimacy() - intimacy);
                    }
                    b.setCallThreshold(callRequirement.getIntimacy());
                    b.setLevels(config.getLevels());
                    return b;
                });
    }

    //查询用户自己的守护列表，返回自己守护其他用户的列表


    public Single<MoLiaoGuardListBean> getSelfGuards(int pageNo, int pageSize) {
        // Page of guard relations, each enriched with a profile and level loaded local first and
        // the api config's intimacy ratio. The shown intimacy is payout times that ratio, while
        // the level is looked up from the server's own intimacy field; payout 50 with ratio 2
        // shows intimacy 100.
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.guardOthers(pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(r -> {
                    if (r.getUsers().isEmpty()) {
                        MoLiaoGuardListBean b = new MoLiaoGuardListBean();
                        b.setItems(Collections.<MoLiaoGuardListBean.ItemBean>emptyList());
                        return Single.just(b);
                    }
                    List<Long> userIds = new ArrayList<>(r.getUsers().size());
                    for (GuardOthersBean.UserBean b : r.getUsers()) {
                        userIds.add(b.getUserId());
                    }
                    return Single
                            .zip(
                                    getIntimacyLevelConfigPreferLocal(),
                                    UserRepository.getInstance().getUserInfosPreferLocal(userIds),
                                    CommonRepository.getInstance().getApiConfigPreferLocal(),
                                    (a, b, c) -> new Object[]{a, b, c}
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(a -> {
                                LevelConfigBean config = (LevelConfigBean) a[0];
                                List<TUser> users = (List<TUser>) a[1];
                                com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean apiConfig = (com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean) a[2];
                                List<MoLiaoGuardListBean.ItemBean> items = new ArrayList<>(r.getUsers().size());
                                int offset = (pageNo - 1) * pageSize;
                                for (int i = 0, size = r.getUsers().size(); i < size; i++) {
                                    GuardOthersBean.UserBean rUser = r.getUsers().get(i);
                                    MoLiaoGuardListBean.ItemBean.IntimacyBean intimacy = new MoLiaoGuardListBean.ItemBean.IntimacyBean();
                                    intimacy.setPayout(rUser.getPayout());
                                    intimacy.setIntimacy(rUser.getPayout()*apiConfig.getIntimacyRatio());
                                    intimacy.setDays(rUser.getDays());
                                    intimacy.setLevel(config.getLevelByIntimacy(rUser.getIntimacy()));
                                    MoLiaoGuardListBean.ItemBean item = new MoLiaoGuardListBean.ItemBean();
                                    // Ranks continue across pages: page 2 with page size 10 starts
                                    // at rank 11.
                                    item.setRank(i + 1 + offset);
                                    item.setUser(users.get(i));
                                    item.setIntimacy(intimacy);
                                    items.add(item);
                                }
                                MoLiaoGuardListBean b = new MoLiaoGuardListBean();
                                b.setItems(items);
                                return b;
                            });
                });
    }




    /**
     * Same construction as getSelfGuards, for the users guarding the given user.
     */
    public Single<MoLiaoGuardListBean> getGuardUsers(long userId, int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.guardSelf(userId, pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(r -> {
                    if (r.getUsers().isEmpty()) {
                        MoLiaoGuardListBean b = new MoLiaoGuardListBean();
                        b.setItems(Collections.<MoLiaoGuardListBean.ItemBean>emptyList());
                        return Single.just(b);
                    }
                    List<Long> userIds = new ArrayList<>(r.getUsers().size());
                    for (GuardSelfBean.UserBean b : r.getUsers()) {
                        userIds.add(b.getUserId());
                    }
                    return Single
                            .zip(
                                    getIntimacyLevelConfigPreferLocal(),
                                    UserRepository.getInstance().getUserInfosPreferLocal(userIds),
                                    CommonRepository.getInstance().getApiConfigPreferLocal(),
                                    (a, b, c) -> new Object[]{a, b, c}
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(a -> {
                                LevelConfigBean config = (LevelConfigBean) a[0];
                                List<TUser> users = (List<TUser>) a[1];
                                com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean apiConfig = (com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean) a[2];
                                List<MoLiaoGuardListBean.ItemBean> items = new ArrayList<>(r.getUsers().size());
                                int offset = (pageNo - 1) * pageSize;
                                for (int i = 0, size = r.getUsers().size(); i < size; i++) {
                                    GuardSelfBean.UserBean rUser = r.getUsers().get(i);
                                    MoLiaoGuardListBean.ItemBean.IntimacyBean intimacy = new MoLiaoGuardListBean.ItemBean.IntimacyBean();
                                    intimacy.setPayout(rUser.getPayout());
                                    intimacy.setIntimacy(rUser.getPayout()*apiConfig.getIntimacyRatio());
                                    intimacy.setDays(rUser.getDays());
                                    intimacy.setLevel(config.getLevelByIntimacy(rUser.getIntimacy()));
                                    MoLiaoGuardListBean.ItemBean item = new MoLiaoGuardListBean.ItemBean();
                                    item.setRank(i + 1 + offset);
                                    item.setUser(users.get(i));
                                    item.setIntimacy(intimacy);
                                    items.add(item);
                                }
                                MoLiaoGuardListBean b = new MoLiaoGuardListBean();
                                b.setItems(items);
                                return b;
                            });
                });
    }


    /**
     * Looks up the intimacy required to guard a user from the level tables. Gender 0 uses the
     * charm level table at the user's charm level; any other gender uses the level table at the
     * user's level. The profile is always fetched from the server, and a level missing from its
     * table fails with ApiException code 1.
     */
    public Single<Long> getGuardUserCost(long userId) {
        return UserRepository.getInstance().getUserInfoFromServer(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(user -> {
                    if (user.getGender() == 0) {
                        return CommonRepository.getInstance().getCharmLevelConfigPreferLocal()
                                .map(config -> {
                                    com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean.ExpBean level = config.getLevelConfig(user.getCharmLvl());
                                    if (level == null) {
                                        throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_parse_charm_level_error));
                                    }
                                    return level.getIntimacy();
                                });
                    } else {
                        return CommonRepository.getInstance().getLevelConfigPreferLocal()
                                .map(config -> {
                                    com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean.ExpBean level = config.getLevelConfig(user.getLevel());
                                    if (level == null) {
                                        throw new ApiException(1, Utils.getApp().getString(R.string.datacenter_parse_level_error));
                                    }
                                    return level.getIntimacy();
                                });
                    }
                });
    }

    //获取达到目标消费额还需对该用户消费的数量，返回0表示已达到
    public Single<Long> getGuardTargetCost(long userId, long targetPayout) {
        // Clamped at zero: target 500 with a payout of 320 gives 180, and a payout of 600 gives 0.
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.payout(userId)
                .map(r -> Math.max(0L, targetPayout - r.getPayout()));
    }

    //获取财富等级排行榜


    public Single<MoLiaoWealthRankListBean> wealthRankList(int type) {
        // Builds the wealth ranking for the given type and attaches voice intros fetched for the
        // listed users; only voice entries with a non-null URL are used.
        return com.evdarex.datacenter.http.modules.base.user.level.Api.rankList(type)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(r -> {
                    if (r.getList().length == 0) {
                        MoLiaoWealthRankListBean b = new MoLiaoWealthRankListBean();
                        b.setItems(Collections.<MoLiaoWealthRankListBean.ItemBean>emptyList());
                        return Single.just(b);
                    } else {
                        List<Long> userIds = new ArrayList<>(r.getList().length);
                        for (RankListBean.RankBean item : r.getList()) {
                            userIds.add(item.getUser().getUserId());
                        }
                        return VoiceRepository.getInstance().getVoiceIdentifyInfo(userIds)
                                .map(info -> {
                                    Map<Long, com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean.UserBean> voiceIdentifyMap = new HashMap<>();
                                    for (com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean.UserBean user : info.getUsers()) {
                                        if (user.getUrl() != null) {
                                            voiceIdentifyMap.put(user.getUserId(), user);
                                        }
                                    }
                                    // Ranks are 1-based positions in the single returned list,
                                    // since the ranking request takes no page number.
                                    List<MoLiaoWealthRankListBean.ItemBean> items = new ArrayList<>(r.getList().length);
                                    for (int i = 0, size = r.getList().length; i < size; i++) {
                                        RankListBean.RankBean item = r.getList()[i];
                                        MoLiaoWealthRankListBean.ItemBean b = new MoLiaoWealthRankListBean.ItemBean();
                                        b.setRank(i + 1);
                                        b.setUser(item.getUser());
                                        b.setNum(item.getNum());
                                        com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean.UserBean user = voiceIdentifyMap.get(item.getUser().getUserId());
                                        if (user != null) {
                                            MoLiaoWealthRankListBean.ItemBean.VoiceBean voice = new MoLiaoWealthRankListBean.ItemBean.VoiceBean();
                                            voice.setUrl(user.getUrl());
                                            voice.setDuration(user.getDuration());
                                            b.setVoice(voice);
                                        }
                                        items.add(b);
                                    }
                                    MoLiaoWealthRankListBean result = new MoLiaoWealthRankListBean();
                                    result.setItems(items);
                                    return result;
                                });
                    }
                });
    }

    //获取魅力等级排行榜

    public Single<MoLiaoCharmRankListBean> charmRankList(int type) {
        // Same construction as wealthRankList, over the charm level ranking endpoint.
        return com.evdarex.datacenter.http.modules.base.user.charmLevel.Api.rankList(type)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(r -> {
                    if (r.getList().length == 0) {
                        MoLiaoCharmRankListBean b = new MoLiaoCharmRankListBean();
                        b.setItems(Collections.<MoLiaoCharmRankListBean.ItemBean>emptyList());
                        return Single.just(b);
                    } else {
                        List<Long> userIds = new ArrayList<>(r.getList().length);
                        for (com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.RankListBean.RankBean item : r.getList()) {
                            userIds.add(item.getUser().getUserId());
                        }
                        return VoiceRepository.getInstance().getVoiceIdentifyInfo(userIds)
                                .map(info -> {
                                    Map<Long, com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean.UserBean> voiceIdentifyMap = new HashMap<>();
                                    for (com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean.UserBean user : info.getUsers()) {
                                        if (user.getUrl() != null) {
                                            voiceIdentifyMap.put(user.getUserId(), user);
                                        }
                                    }
                                    List<MoLiaoCharmRankListBean.ItemBean> items = new ArrayList<>(r.getList().length);
                                    for (int i = 0, size = r.getList().length; i < size; i++) {
                                        com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.RankListBean.RankBean item = r.getList()[i];
                                        MoLiaoCharmRankListBean.ItemBean b = new MoLiaoCharmRankListBean.ItemBean();
                                        b.setRank(i + 1);
                                        b.setUser(item.getUser());
                                        b.setNum(item.getNum());
                                        com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean.UserBean user = voiceIdentifyMap.get(item.getUser().getUserId());
                                        if (user != null) {
                                            MoLiaoCharmRankListBean.ItemBean.VoiceBean voice = new MoLiaoCharmRankListBean.ItemBean.VoiceBean();
                                            voice.setUrl(user.getUrl());
                                            voice.setDuration(user.getDuration());
                                            b.setVoice(voice);
                                        }
                                        items.add(b);
                                    }
                                    MoLiaoCharmRankListBean result = new MoLiaoCharmRankListBean();
                                    result.setItems(items);
                                    return result;
                                });
                    }
                });
    }

    /**
     * Each entry pairs two users, so both ids go into a set; a user appearing in several pairs is
     * requested once and then looked up by id, leaving null where no profile came back.
     */
    public Single<MoLiaoIntimacyRankListBean> intimacyRankList(int type){
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.rankList(type).observeOn(AndroidSchedulers.mainThread()).flatMap(vBean ->{
            if (vBean.getUsers().isEmpty()){
                MoLiaoIntimacyRankListBean bean = new MoLiaoIntimacyRankListBean();
                bean.setItems(Collections.emptyList());
                return Single.just(bean);
            }
            Set<Long> userIdsSet = new HashSet<>();
            for (com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.RankListBean.UserBean userBean:vBean.getUsers()){
                userIdsSet.add(userBean.getUserId1());
                userIdsSet.add(userBean.getUserId2());
            }
            return UserRepository.getInstance().getUserInfosPreferLocal(new ArrayList<>(userIdsSet))
                    .map(users -> {
                        Map<Long,TUser> userMap = new HashMap<>(users.size());
                        for (TUser user:users){
                            userMap.put(user.getUserId(),user);
                        }

                        List<MoLiaoIntimacyRankListBean.ItemBean> itemBeanList = new ArrayList<>(vBean.getUsers().size());
                        for (int i = 0,size = vBean.getUsers().size();i<size;i++){
                            com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.RankListBean.UserBean userBean = vBean.getUsers().get(i);
                            MoLiaoIntimacyRankListBean.ItemBean itemBean = new MoLiaoIntimacyRankListBean.ItemBean();
                            itemBean.setRank(i+1);
                            itemBean.setUser1(userMap.get(userBean.getUserId1()));
                            itemBean.setUser2(userMap.get(userBean.getUserId2()));
                            itemBean.setIntimacy(userBean.getIntimacy());
                            itemBeanList.add(itemBean);
                        }
                        MoLiaoIntimacyRankListBean bean = new MoLiaoIntimacyRankListBean();
                        bean.setItems(itemBeanList);
                        return bean;
                    });
        });
    }

    /*
    快捷语
     */

    public boolean isFirstQuickWordsOpen(){
        // Asks the quick words proxy whether it holds first-message words for the set chosen by
        // self gender: gender 0 passes true, any other gender false. Without a local self profile
        // the feature reports off.
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (self == null){
            return false;
        }
        boolean opposite =  self.getGender() == 0;
        return MoLiaoQuickWordsProxy.getInstance().containShortWords(opposite);
    }

    /**
     * Returns no words when the feature is off or the server reports that the two users have
     * already interacted; otherwise up to count random first-message words from the proxy's set
     * for the self gender.
     */
    public Single<List<String>> getFirstQuickWords(long uid, int count){
        if (!isFirstQuickWordsOpen()){
            return Single.just(Collections.emptyList());
        }
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api.interactionStatus(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .map(vBean -> {
                    if (vBean.isInteracted()){
                        //已有过互动的好友没有首条快捷语
                        return Collections.emptyList();
                    }
                    TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                    if (self == null){
                        return Collections.emptyList();
                    }
                    boolean opposite =  self.getGender() == 0;
                    return MoLiaoQuickWordsProxy.getInstance().getRandomShortWords(count,opposite);
                });
    }

    public boolean isQuickWordsOpen(){
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (self == null){
            return false;
        }
        boolean opposite =  self.getGender() == 0;
        return MoLiaoQuickWordsProxy.getInstance().containWords(opposite);
    }

    /**
     * Custom words saved in settings come first, then random proxy words fill the rest up to
     * count. Example: count 5 with 2 custom words gives those 2 plus 3 random words; 6 custom
     * words with count 5 gives only the first 5 custom. Random words are added only when a local
     * self profile exists.
     */
    public Single<MoLiaoQuickWordsListBean> getQuickWords(int count){
        if (!isQuickWordsOpen()){
            MoLiaoQuickWordsListBean bean = new MoLiaoQuickWordsListBean();
            bean.setWords(Collections.emptyList());
            return Single.just(bean);
        }
        List<String> customWordsList = UserSettingInfoProxy.getInstance().getCustomQuickWords();
        int otherCount = count - customWordsList.size();
        List<MoLiaoQuickWordsListBean.ItemBean> itemBeanList = new ArrayList<>(count);
        // Enough custom words: exactly count of them are taken and the proxy is not consulted.
        if (otherCount <= 0){
            for (int i = 0;i<count;i++){
                MoLiaoQuickWordsListBean.ItemBean itemBean = new MoLiaoQuickWordsListBean.ItemBean();
                itemBean.setWords(customWordsList.get(i));
                itemBean.setCustom(true);
                itemBeanList.add(itemBean);
            }
        }else {
            for (String customWords:customWordsList){
                MoLiaoQuickWordsListBean.ItemBean itemBean = new MoLiaoQuickWordsListBean.ItemBean();
                itemBean.setWords(customWords);
                itemBean.setCustom(true);
                itemBeanList.add(itemBean);
            }
            TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            if (self != null){
                boolean opposite =  self.getGender() == 0;
                List<String> words = MoLiaoQuickWordsProxy.getInstance().getRandomWords(otherCount,opposite);
                for (String word:words){
                    MoLiaoQuickWordsListBean.ItemBean itemBean = new MoLiaoQuickWordsListBean.ItemBean();
                    itemBean.setWords(word);
                    itemBean.setCustom(false);
                    itemBeanList.add(itemBean);
                }
            }
        }
        MoLiaoQuickWordsListBean bean = new MoLiaoQuickWordsListBean();
        bean.setWords(itemBeanList);
        return Single.just(bean);
    }

    public boolean addCustomQuickWords(String words){
        return UserSettingInfoProxy.getInstance().addCustomQuickWords(words);
    }

    public boolean removeCustomQuickWords(String words){
        return UserSettingInfoProxy.getInstance().removeCustomQuickWords(words);
    }

    /*
    小视频
     */
    public Single<MyBean> getMyVideoInfo(){
        return com.evdarex.datacenter.http.modules.business.moliao.user.video.Api.my();
    }

    /**
     * Produces one item per requested uid, in request order, attaching a video only where the
     * server returned an entry for that uid; callers such as getNearbyUsers can therefore treat
     * the result as covering the whole page.
     */
    public Single<MoLiaoUserVideoInfoBean> getUserVideoInfo(List<Long> uidList){
        return com.evdarex.datacenter.http.modules.business.moliao.user.video.Api.info(uidList).map(bean -> {
            Map<Long, com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.InfoBean.UserBean> userMap = new HashMap<>(bean.getUsers().size());
            for (com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.InfoBean.UserBean userBean:bean.getUsers()){
                userMap.put(userBean.getUserId(),userBean);
            }
            List<MoLiaoUserVideoInfoBean.ItemBean> itemBeanList = new ArrayList<>(uidList.size());
            for (Long uid:uidList){
                MoLiaoUserVideoInfoBean.ItemBean itemBean = new MoLiaoUserVideoInfoBean.ItemBean();
                itemBean.setUid(uid);
                com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.InfoBean.UserBean exist = userMap.get(uid);
                if (exist != null){
                    MoLiaoUserVideoInfoBean.ItemBean.VideoBean videoBean = new MoLiaoUserVideoInfoBean.ItemBean.VideoBean();
                    videoBean.setUrl(exist.getUrl());
                    videoBean.setDuration(exist.getDuration());
                    itemBean.setVideo(videoBean);
                }
                itemBeanList.add(itemBean);
            }
            MoLiaoUserVideoInfoBean resultBean = new MoLiaoUserVideoInfoBean();
            resultBean.setItems(itemBeanList);
            return resultBean;
        });
    }

    /**
     * Uploads the video file first, reporting progress to listener, then registers the uploaded
     * URL together with the bean's duration on the server.
     */
    public Single<Optional<UploadBean>> uploadVideo(UploadInfoVideoBean infoVideoBean, IUploader.ProgressListener listener){
        return CentralHub.getService(IUploader.class)
                .upload(infoVideoBean,listener)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(url -> com.evdarex.datacenter.http.modules.business.moliao.user.video.Api.upload(url,infoVideoBean.getDuration()));
    }

    /*
    世界聊天
     */
    public Single<Optional<JoinBean>> enterWorldChat(){
        return com.evdarex.datacenter.http.modules.business.moliao.im.world.Api.join();
    }

    public Single<MessageHistoryBean> loadWorldMessages(Long lastId, int pageSize){
        return com.evdarex.datacenter.http.modules.business.moliao.im.world.Api.messageHistory(lastId,pageSize);
    }

    /**
     * The server returns ids only; profiles are then loaded local first in that id order, and an
     * empty id list returns an empty list without that request.
     */
    public Single<List<TUser>> getWorldUsers(int gender, int pageNo, int pageSize){
        return com.evdarex.datacenter.http.modules.business.moliao.im.world.Api.users(gender,pageNo,pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(vBean ->{
                    if (vBean.getUsers().isEmpty()){
                        return Single.just(Collections.emptyList());
                    }
                    return UserRepository.getInstance().getUserInfosPreferLocal(vBean.getUsers());
                });
    }

    public Single<Optional<com.evdarex.datacenter.http.modules.business.moliao.im.world.beans.GiftBean>> sendWorldGift(List<Long> uids,long giftId,long giftNum){
        return com.evdarex.datacenter.http.modules.business.moliao.im.world.Api.gift(uids,giftId,giftNum);
    }

    public Single<Optional<BagGiftBean>> sendWorldBagGift(List<Long> uids, long giftBagId, long giftNum){
        return com.evdarex.datacenter.http.modules.business.moliao.im.world.Api.bagGift(uids,giftBagId,giftNum);
    }

    /*
    家族
     */

    public Single<CreateBean> createFamily(String name, UploadInfoImageBean infoImageBean){
        // Uploads the portrait, creates the family with its URL, then stores the new family id in
        // SelfInfoProxy before the result is emitted, so local self info already holds the family
        // once the caller sees it.
        return CentralHub.getService(IUploader.class)
                .upload(infoImageBean,null)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(url -> com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.create(name,url))
                .map(bean -> {
                    SelfInfoProxy.getInstance().setFamilyId(bean.getId());//更新自身家族id
                    return bean;
                });
    }

    /**
     * Loads the family level config before the detail request, so the later
     * getFamilyLevelConfigFromLocal read finds it cached. Then posts the family's id, name and
     * portrait as a MoLiaoFamilyInfoChangedEvent, fetches profiles for owner and members in one
     * batch, and computes the level progress.
     */
    public Single<MoLiaoFamilyDetailBean> getFamilyDetail(long familyId){
        return getFamilyLevelConfigPreferLocal()
                .flatMap(levelConfig -> com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.detail(familyId))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(vBean -> {
                    com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean.FamilyBean familyBean = new com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean.FamilyBean();
                    familyBean.setId(vBean.getId());
                    familyBean.setName(vBean.getName());
                    familyBean.setPortrait(vBean.getPortrait());
                    getEventBus().post(new MoLiaoFamilyInfoChangedEvent(Collections.singletonList(familyBean)));

                    // Owner and members share one set, so an owner also listed as a member is
                    // requested once.
                    Set<Long> set = new HashSet<>(vBean.getMembers().size()+1);
                    set.add(vBean.getOwnerId());
                    for (DetailBean.MemberBean memberBean:vBean.getMembers()){
                        set.add(memberBean.getUserId());
                    }
                    return UserRepository.getInstance().getUserInfosPreferLocal(new ArrayList<>(set))
                            .map(users -> {
                                Map<Long,TUser> userMap = new HashMap<>(users.size());
                                for (TUser user:users){
                                    userMap.put(user.getUserId(),user);
                                }

                                List<MoLiaoFamilyDetailBean.MemberBean> memberBeans = new ArrayList<>(vBean.getMembers().size());
                                for (DetailBean.MemberBean memberBean:vBean.getMembers()){
                                    MoLiaoFamilyDetailBean.MemberBean member = new MoLiaoFamilyDetailBean.MemberBean();
                                    member.setUser(userMap.get(memberBean.getUserId()));
                                    member.setRole(memberBean.getRole());
                                    memberBeans.add(member);
                                }

                                MoLiaoFamilyDetailBean.LevelBean levelBean = new MoLiaoFamilyDetailBean.LevelBean();
                                levelBean.setTotalExp(vBean.getExp());
                                com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean configBean = getFamilyLevelConfigFromLocal();
                                // Progress needs at least two levels; with fewer, the level bean
                                // carries only the total exp.
                                if (configBean.getLevels().size() > 1){
                                    com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean.LevelBean last = configBean.getLevels().get(configBean.getLevels().size()-1);
                                    // Walks from the second level to the first threshold above the
                                    // current exp and measures progress from the previous
                                    // threshold. Example: thresholds 0, 100 and 300 with exp 150
                                    // give exp 50 of nextExp 200, between the levels at 100 and
                                    // 300.
                                    if(last.getExp() > vBean.getExp()){
                                        //不是已升到满级的状态
                                        for (int i = 1,size = configBean.getLevels().size();i<size;i++){
                                            com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean.LevelBean levelItem = configBean.getLevels().get(i);
                                            if (levelItem.getExp() > vBean.getExp()){
                                                com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean.LevelBean lastLevelItem = configBean.getLevels().get(i-1);
                                                levelBean.setExp(vBean.getExp()-lastLevelItem.getExp());
                                                levelBean.setNextExp(levelItem.getExp()-lastLevelItem.getExp());
                                                levelBean.setLevel(lastLevelItem.getLevel());
                                                levelBean.setNextLevel(levelItem.getLevel());
                                                break;
                                            }
                                        }
                                    }else {
                                        //已升到满级的状态
                                        com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean.LevelBean preLevelItem = configBean.getLevels().get(configBean.getLevels().size()-2);
                                        // At or above the top threshold the bar shows full: exp
                                        // and nextExp both equal the last step, so thresholds 100
                                        // and 300 give 200 of 200, and level equals nextLevel.
                                        levelBean.setExp(last.getExp()-preLevelItem.getExp());
                                        levelBean.setNextExp(last.getExp()-preLevelItem.getExp());
                                        levelBean.setLevel(last.getLevel());
                                        levelBean.setNextLevel(last.getLevel());
                                    }
                                }

                                MoLiaoFamilyDetailBean familyDetailBean = new MoLiaoFamilyDetailBean();
                                familyDetailBean.setId(vBean.getId());
                                familyDetailBean.setImId(vBean.getImId());
                                familyDetailBean.setOwner(userMap.get(vBean.getOwnerId()));
                                familyDetailBean.setName(vBean.getName());
                                familyDetailBean.setPortrait(vBean.getPortrait());
                                familyDetailBean.setDesc(vBean.getDesc());
                                familyDetailBean.setLevel(levelBean);
                                familyDetailBean.setPublic(vBean.isPublic());
                                familyDetailBean.setFreeJoin(vBean.isFreeJoin());
                                familyDetailBean.setShutUpVisitor(vBean.isShutUpVisitor());
                                familyDetailBean.setMaxMemberNum(vBean.getMaxMemberNum());
                                familyDetailBean.setMemberNum(vBean.getMemberNum());
                                familyDetailBean.setMembers(memberBeans);
                                familyDetailBean.setSigned(vBean.isSigned());
                                familyDetailBean.setSelfInfo(vBean.getSelfInfo());
                                return familyDetailBean;
                            });
                });
    }

    public Single<RoleBean> getFamilySelfRole(long familyId){
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.role(familyId);
    }

    public Single<Optional<SignBean>> familySign(long familyId){
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.sign(familyId);
    }

    /**
     * With a new image, the image is uploaded first, the setting saved with its URL, and the
     * family's base info refetched so a MoLiaoFamilyInfoChangedEvent carries the new portrait.
     * Without an image, base info is refetched only when a new name is given; a null name emits
     * the setting result directly.
     */
    public Single<Optional<SettingBean>> familySetting(long familyId, String name, UploadInfoImageBean infoImageBean, String desc, String notice, Boolean isPublic, Boolean isShutUpVisitor, Boolean isFreeJoin){
        if (infoImageBean != null){
            return CentralHub.getService(IUploader.class)
                    .upload(infoImageBean,null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(url -> com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.setting(familyId,name,url,desc,notice,isPublic,isShutUpVisitor,isFreeJoin))
                    .flatMap(optional -> {
                        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.baseInfo(Collections.singletonList(familyId))
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(bean -> {
                                    // Posts every returned family, while the path without an image
                                    // posts only the first.
                                    if (!bean.getFamilies().isEmpty()){
                                        getEventBus().post(new MoLiaoFamilyInfoChangedEvent(bean.getFamilies()));
                                    }
                                    return optional;
                                });
                    });
        }else {
            return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.setting(familyId,name,null,desc,notice,isPublic,isShutUpVisitor,isFreeJoin)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(optional -> {
                        if (name == null){
                            return Single.just(optional);
                        }
                        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.baseInfo(Collections.singletonList(familyId))
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(bean -> {
                                    if (!bean.getFamilies().isEmpty()){
                                        getEventBus().post(new MoLiaoFamilyInfoChangedEvent(Collections.singletonList(bean.getFamilies().get(0))));
                                    }
                                    return optional;
                                });
                    });
        }
    }

    /**
     * Loads the family level config first so each family's exp can be turned into a level number,
     * then posts id, name and portrait of every listed family in one event so other views can
     * refresh their copies.
     */
    public Single<MoLiaoFamilyListBean> getFamilyList(int pageNo, int pageSize){
        return getFamilyLevelConfigPreferLocal()
                .flatMap(levelConfig -> com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.list(pageNo,pageSize))
                .observeOn(AndroidSchedulers.mainThread())
                .map(vBean -> {
                    if (vBean.getFamilies().isEmpty()){
                        MoLiaoFamilyListBean bean = new MoLiaoFamilyListBean();
                        bean.setFamilies(Collections.emptyList());
                        return bean;
                    }
                    com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean configBean = getFamilyLevelConfigFromLocal();
                    List<MoLiaoFamilyListBean.FamilyBean> familyBeanList = new ArrayList<>(vBean.getFamilies().size());
                    List<com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean.FamilyBean> baseFamilyBeans = new ArrayList<>(vBean.getFamilies().size());
                    for (com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ListBean.FamilyBean familyBean:vBean.getFamilies()){
                        // getLevelByExp's result is used directly, so every family exp must map to
                        // a level in the config.
                        familyBeanList.add(new MoLiaoFamilyListBean.FamilyBean(familyBean,configBean.getLevelByExp(familyBean.getExp()).getLevel()));

                        com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean.FamilyBean base = new com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean.FamilyBean();
                        base.setId(familyBean.getId());
                        base.setName(familyBean.getName());
                        base.setPortrait(familyBean.getPortrait());
                        baseFamilyBeans.add(base);
                    }
                    getEventBus().post(new MoLiaoFamilyInfoChangedEvent(baseFamilyBeans));
                    MoLiaoFamilyListBean bean = new MoLiaoFamilyListBean();
                    bean.setFamilies(familyBeanList);
                    return bean;
                });
    }

    /**
     * Unlike most list builders here, member profiles are fetched from the server rather than
     * local first. A member counts as muted while its shut-up time is after the current server
     * time: shut-up until 1000 at server time 900 is muted.
     */
    public Single<MoLiaoFamilyMemberListBean> getFamilyMemberList(long familyId, int pageNo, int pageSize, int sortType) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.memberList(familyId, pageNo, pageSize, sortType)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    if (data.getMembers().isEmpty()) {
                        MoLiaoFamilyMemberListBean data2 = new MoLiaoFamilyMemberListBean();
                        data2.setMembers(Collections.emptyList());
                        return Single.just(data2);
                    }
                    List<Long> userIds = new ArrayList<>(data.getMembers().size());
                    for (MemberListBean.MemberBean member : data.getMembers()) {
                        userIds.add(member.getUserId());
                    }
                    return UserRepository.getInstance().getUserInfosFromServer(userIds)
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(userInfos -> {
                                Map<Long, TUser> userInfoMap = new HashMap<>(userInfos.size());
                                for (TUser userInfo : userInfos) {
                                    userInfoMap.put(userInfo.getUserId(), userInfo);
                                }
                                List<MoLiaoFamilyMemberListBean.MemberBean> members = new ArrayList<>(data.getMembers().size());
                                // Server time is read once, so every member on the page is judged
                                // against the same instant.
                                long serverTime = CommonRepository.getInstance().getServerTime();
                                for (MemberListBean.MemberBean member : data.getMembers()) {
                                    MoLiaoFamilyMemberListBean.MemberBean member2 = new MoLiaoFamilyMemberListBean.MemberBean();
                                    member2.setUser(userInfoMap.get(member.getUserId()));
                                    member2.setRole(member.getRole());
                                    member2.setExp(member.getExp());
                                    member2.setMute(member.getShutUpTime() > serverTime);
                                    members.add(member2);
                                }
                                MoLiaoFamilyMemberListBean data2 = new MoLiaoFamilyMemberListBean();
                                data2.setMembers(members);
                                return data2;
                            });
        });
    }

    /**
     * Visitors follow the same pattern as members, but with profiles loaded local first; mute is
     * again decided against a single server time reading.
     */
    public Single<MoLiaoFamilyVisitorListBean> getFamilyVisitorList(long familyId, int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.familyvisitor.Api.list(familyId, pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    if (data.getVisitors().isEmpty()) {
                        MoLiaoFamilyVisitorListBean data2 = new MoLiaoFamilyVisitorListBean();
                        data2.setVisitors(Collections.emptyList());
                        return Single.just(data2);
                    }
                    List<Long> userIds = new ArrayList<>(data.getVisitors().size());
                    for (com.evdarex.datacenter.http.modules.business.moliao.im.familyvisitor.beans.ListBean.VisitorBean visitor : data.getVisitors()) {
                        userIds.add(visitor.getUserId());
                    }
                    return UserRepository.getInstance().getUserInfosPreferLocal(userIds)
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(userInfos -> {
                                Map<Long, TUser> userInfoMap = new HashMap<>(userInfos.size());
                                for (TUser userInfo : userInfos) {
                                    userInfoMap.put(userInfo.getUserId(), userInfo);
                                }
                                List<MoLiaoFamilyVisitorListBean.VisitorBean> visitors = new ArrayList<>(data.getVisitors().size());
                                long serverTime = CommonRepository.getInstance().getServerTime();
                                for (com.evdarex.datacenter.http.modules.business.moliao.im.familyvisitor.beans.ListBean.VisitorBean visitor : data.getVisitors()) {
                                    MoLiaoFamilyVisitorListBean.VisitorBean visitor2 = new MoLiaoFamilyVisitorListBean.VisitorBean();
                                    visitor2.setUser(userInfoMap.get(visitor.getUserId()));
                                    visitor2.setMute(visitor.getShutUpTime() > serverTime);
                                    visitors.add(visitor2);
                                }
                                MoLiaoFamilyVisitorListBean data2 = new MoLiaoFamilyVisitorListBean();
                                data2.setVisitors(visitors);
                                return data2;
                            });
                });
    }

    /**
     * Loads in stages: the detail first, then the unhandled application count only when the self
     * role is 0 or 1 (other roles and a missing self info get 0), and finally the owner profile
     * together with the group conversation's silence and top flags.
     */
    public Single<MoLiaoFamilySettingInfoBean> getFamilySettingInfo(long familyId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.detail(familyId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(detailBean -> {
                    // Only roles 0 and 1 may see the number of unhandled applications
                    if (detailBean.getSelfInfo() == null
                         || detailBean.getSelfInfo().getRole() != 0 && detailBean.getSelfInfo().getRole() != 1) {
                        return Single.just(new Object[]{detailBean, 0});
                    }
                    else {
                        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.applyUnhandledNum(familyId)
                                .map(applyUnhandledNumBean -> new Object[]{detailBean, applyUnhandledNumBean.getNum()});
                    }
                })
                .flatMap(detailBeanAndApplyUnhandledNum -> {
                    DetailBean detailBean = (DetailBean) detailBeanAndApplyUnhandledNum[0];
                    // Both branches above put an int in slot 1, so the cast unboxes safely on
                    // either path.
                    int applyUnhandledNum = (int) detailBeanAndApplyUnhandledNum[1];
                    return Single.zip(
                            UserRepository.getInstance().getUserInfoPreferLocal(detailBean.getOwnerId()),
                            MoLiaoConversationManager.getInstance().getGroupConversationMessageSilence(familyId),
                            MoLiaoConversationManager.getInstance().getGroupConversationTop(familyId),
                            (ownerUserInfo, isGroupConversationMessageSilence, isGroupConversationTop) -> new Object[]{
                                    ownerUserInfo,
                                    isGroupConversationMessageSilence,
                                    isGroupConversationTop
                            })
                            .map(ownerUserInfoAndIsGroupConversationMessageSilenceAndIsGroupConversationTop -> {
                                TUser ownerUserInfo = (TUser) ownerUserInfoAndIsGroupConversationMessageSilenceAndIsGroupConversationTop[0];
                                boolean isGroupConversationMessageSilence = (boolean) ownerUserInfoAndIsGroupConversationMessageSilenceAndIsGroupConversationTop[1];
                                boolean isGroupConversationTop = (boolean) ownerUserInfoAndIsGroupConversationMessageSilenceAndIsGroupConversationTop[2];
                                MoLiaoFamilySettingInfoBean data = new MoLiaoFamilySettingInfoBean();
                                // Without self info the role keeps the bean's default value.
                                if (detailBean.getSelfInfo() != null) {
                                    data.setRole(detailBean.getSelfInfo().getRole());
                                }
                                data.setOwner(ownerUserInfo);
                                data.setApplyUnhandledNum(applyUnhandledNum);
                                data.setName(detailBean.getName());
                                data.setDesc(detailBean.getDesc());
                                data.setPortrait(detailBean.getPortrait());
                                data.setNotice(detailBean.getNotice());
                                data.setPublic(detailBean.isPublic());
                                data.setShutUpVisitor(detailBean.isShutUpVisitor());
                                data.setFreeJoin(detailBean.isFreeJoin());
                                data.setQuiet(isGroupConversationMessageSilence);
                                data.setTop(isGroupConversationTop);
                                return data;
                            });
                });
    }

    /**
     * Direct join, visitor join and join application are three separate endpoints; none of them
     * updates local family state here, unlike createFamily.
     */
    public Single<Optional<com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.JoinBean>> joinFamily(long familyId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.join(familyId);
    }

    public Single<Optional<com.evdarex.datacenter.http.modules.business.moliao.im.familyvisitor.beans.JoinBean>> visitorJoinFamily(long familyId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.familyvisitor.Api.join(familyId);
    }

    public Single<Optional<ApplyJoinBean>> applyJoinFamily(long familyId, String content) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.applyJoin(familyId, content);
    }

    public Single<Optional<DisbandBean>> disbandFamily(long familyId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.disband(familyId);
    }

    public Single<Optional<TransferBean>> transferFamily(long familyId, long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.transfer(familyId, userId);
    }

    public Single<Optional<QuitBean>> quitFamily(long familyId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.quit(familyId);
    }

    public Single<Optional<ShutUpBean>> shutUpFamilyUser(long familyId, long userId, long duration) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.shutUp(familyId, userId, duration);
    }

    public Single<Optional<KickOutBean>> kickOutFamilyUser(long familyId, long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.kickOut(familyId, userId);
    }

    public Single<Optional<MemberAddManagerBean>> addFamilyManager(long familyId, long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.memberAddManager(familyId, userId);
    }

    public Single<Optional<MemberRemoveManagerBean>> removeFamilyManager(long familyId, long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.memberRemoveManager(familyId, userId);
    }

    public Single<Optional<com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.GiftBean>> familySendGift(long familyId, List<Long> userIds, long giftId, long giftNum) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.gift(familyId, userIds, giftId, giftNum);
    }

    public Single<Optional<com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BagGiftBean>> familySendBagGift(long familyId, List<Long> userIds, long giftId, long giftNum) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.bagGift(familyId, userIds, giftId, giftNum);
    }

    /**
     * Paged by lastId. Applicant ids are deduplicated before one batch profile request, since one
     * user may have several applications, and each item then looks its profile up by id.
     */
    public Single<MoLiaoFamilyApplyListBean> getFamilyApplyList(long familyId, Long lastId, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.applyList(familyId, lastId, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    if (data.getApplies().isEmpty()) {
                        MoLiaoFamilyApplyListBean data2 = new MoLiaoFamilyApplyListBean();
                        data2.setItems(Collections.emptyList());
                        return Single.just(data2);
                    }
                    Set<Long> userIdsSet = new HashSet<>();
                    for (ApplyListBean.ApplyBean item : data.getApplies()) {
                        userIdsSet.add(item.getUserId());
                    }
                    return UserRepository.getInstance().getUserInfosPreferLocal(new ArrayList<>(userIdsSet))
                            .map(userInfos -> {
                                Map<Long, TUser> userInfoMap = new HashMap<>(userInfos.size());
                                for (TUser userInfo : userInfos) {
                                    userInfoMap.put(userInfo.getUserId(), userInfo);
                                }
                                List<MoLiaoFamilyApplyListBean.ItemBean> items = new ArrayList<>(data.getApplies().size());
                                for (ApplyListBean.ApplyBean item : data.getApplies()) {
                                    MoLiaoFamilyApplyListBean.ItemBean item2 = new MoLiaoFamilyApplyListBean.ItemBean();
                                    item2.setId(item.getId());
                                    item2.setUser(userInfoMap.get(item.getUserId()));
                                    item2.setContent(item.getContent());
                                    item2.setTime(item.getTime());
                                    item2.setState(item.getState());
                                    items.add(item2);
                                }
                                MoLiaoFamilyApplyListBean data2 = new MoLiaoFamilyApplyListBean();
                                data2.setItems(items);
                                return data2;
                            });
                });
    }

    /**
     * Agree, ignore and delete each act on a whole list of application ids in a single request.
     */
    public Single<Optional<ApplyAgreeBean>> familyApplyAgree(long familyId, List<Long> applyIds) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.applyAgree(familyId, applyIds);
    }

    public Single<Optional<ApplyIgnoreBean>> familyApplyIgnore(long familyId, List<Long> applyIds) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.applyIgnore(familyId, applyIds);
    }

    public Single<Optional<ApplyDeleteBean>> deleteApplyAgree(long familyId, List<Long> applyIds) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.applyDelete(familyId, applyIds);
    }

    /**
     * Rank numbers continue across pages: startRank is (pageNo - 1) * pageSize + 1, so page 3 with
     * page size 20 starts at 41.
     */
    public Single<MoLiaoFamilyWealthRankListBean> getFamilyWealthRankList(long familyId, int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.Api.wealth(familyId, pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    if (data.getUsers().isEmpty()) {
                        MoLiaoFamilyWealthRankListBean data2 = new MoLiaoFamilyWealthRankListBean();
                        data2.setItems(Collections.emptyList());
                        return Single.just(data2);
                    }
                    List<Long> userIds = new ArrayList<>(data.getUsers().size());
                    for (WealthBean.UserBean user : data.getUsers()) {
                        userIds.add(user.getUserId());
                    }
                    return UserRepository.getInstance().getUserInfosPreferLocal(userIds)
                            .map(userInfos -> {
                                Map<Long, TUser> userInfoMap = new HashMap<>(userInfos.size());
                                for (TUser userInfo : userInfos) {
                                    userInfoMap.put(userInfo.getUserId(), userInfo);
                                }
                                List<MoLiaoFamilyWealthRankListBean.ItemBean> items = new ArrayList<>(data.getUsers().size());
                                int startRank = (pageNo - 1) * pageSize + 1;
                                for (int i = 0, size = data.getUsers().size(); i < size; ++i) {
                                    WealthBean.UserBean user = data.getUsers().get(i);
                                    MoLiaoFamilyWealthRankListBean.ItemBean item = new MoLiaoFamilyWealthRankListBean.ItemBean();
                                    item.setRank(startRank + i);
                                    item.setUser(userInfoMap.get(user.getUserId()));
                                    item.setExp(user.getExp());
                                    items.add(item);
                                }
                                MoLiaoFamilyWealthRankListBean data2 = new MoLiaoFamilyWealthRankListBean();
                                data2.setItems(items);
                                return data2;
                            });
                });
    }

    /**
     * Same construction as the family wealth ranking, over the charm endpoint.
     */
    public Single<MoLiaoFamilyCharmRankListBean> getFamilyCharmRankList(long familyId, int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.Api.charm(familyId, pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    if (data.getUsers().isEmpty()) {
                        MoLiaoFamilyCharmRankListBean data2 = new MoLiaoFamilyCharmRankListBean();
                        data2.setItems(Collections.emptyList());
                        return Single.just(data2);
                    }
                    List<Long> userIds = new ArrayList<>(data.getUsers().size());
                    for (CharmBean.UserBean user : data.getUsers()) {
                        userIds.add(user.getUserId());
                    }
                    return UserRepository.getInstance().getUserInfosPreferLocal(userIds)
                            .map(userInfos -> {
                                Map<Long, TUser> userInfoMap = new HashMap<>(userInfos.size());
                                for (TUser userInfo : userInfos) {
                                    userInfoMap.put(userInfo.getUserId(), userInfo);
                                }
                                List<MoLiaoFamilyCharmRankListBean.ItemBean> items = new ArrayList<>(data.getUsers().size());
                                int startRank = (pageNo - 1) * pageSize + 1;
                                for (int i = 0, size = data.getUsers().size(); i < size; ++i) {
                                    CharmBean.UserBean user = data.getUsers().get(i);
                                    MoLiaoFamilyCharmRankListBean.ItemBean item = new MoLiaoFamilyCharmRankListBean.ItemBean();
                                    item.setRank(startRank + i);
                                    item.setUser(userInfoMap.get(user.getUserId()));
                                    item.setExp(user.getExp());
                                    items.add(item);
                                }
                                MoLiaoFamilyCharmRankListBean data2 = new MoLiaoFamilyCharmRankListBean();
                                data2.setItems(items);
                                return data2;
                            });
                });
    }

    /**
     * Pairs two users per entry as intimacyRankList does, with ranks computed per page as in the
     * family wealth ranking.
     */
    public Single<MoLiaoFamilyIntimacyRankListBean> getFamilyIntimacyRankList(long familyId, int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.Api.intimacy(familyId, pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    if (data.getUsers().isEmpty()) {
                        MoLiaoFamilyIntimacyRankListBean data2 = new MoLiaoFamilyIntimacyRankListBean();
                        data2.setItems(Collections.emptyList());
                        return Single.just(data2);
                    }
                    Set<Long> userIdsSet = new HashSet<>();
                    for (com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans.IntimacyBean.UserBean user : data.getUsers()) {
                        userIdsSet.add(user.getUserId1());
                        userIdsSet.add(user.getUserId2());
                    }
                    return UserRepository.getInstance().getUserInfosPreferLocal(new ArrayList<>(userIdsSet))
                            .map(userInfos -> {
                                Map<Long, TUser> userInfoMap = new HashMap<>(userInfos.size());
                                for (TUser userInfo : userInfos) {
                                    userInfoMap.put(userInfo.getUserId(), userInfo);
                                }
                                List<MoLiaoFamilyIntimacyRankListBean.ItemBean> items = new ArrayList<>(data.getUsers().size());
                                int startRank = (pageNo - 1) * pageSize + 1;
                                for (int i = 0, size = data.getUsers().size(); i < size; ++i) {
                                    com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans.IntimacyBean.UserBean user = data.getUsers().get(i);
                                    MoLiaoFamilyIntimacyRankListBean.ItemBean item = new MoLiaoFamilyIntimacyRankListBean.ItemBean();
                                    item.setRank(startRank + i);
                                    item.setUser1(userInfoMap.get(user.getUserId1()));
                                    item.setUser2(userInfoMap.get(user.getUserId2()));
                                    item.setIntimacy(user.getIntimacy());
                                    items.add(item);
                                }
                                MoLiaoFamilyIntimacyRankListBean data2 = new MoLiaoFamilyIntimacyRankListBean();
                                data2.setItems(items);
                                return data2;
                            });
                });
    }

    public List<MoLiaoConversation> getConversations() {
        return MoLiaoConversationManager.getInstance().getConversations();
    }

    public List<MoLiaoConversation> getGreetConversations() {
        return MoLiaoConversationManager.getInstance().getGreetConversations();
    }

    /**
     * Returns the manager's DaShan list; getDaShanConversationsUnreadCount summarises this same
     * list.
     */
    public List<MoLiaoConversation> getCustomConversations() {
        return MoLiaoConversationManager.getInstance().getDaShanConversations();
    }

    /**
     * Sums the unread counts of all custom conversations and picks a one-line description from the
     * first conversation in list order that has unread messages and a last message. With no
     * conversations, or none that qualifies, the description stays a fixed placeholder text; the
     * summed count is returned either way.
     */
    public CustomUnreadInfo getDaShanConversationsUnreadCount() {
        List<MoLiaoConversation> customConversations = getCustomConversations();
        if (CollectionUtils.isEmpty(customConversations) || customConversations.size() == 0) {
            return new CustomUnreadInfo("暂无更多搭讪消息", 0);
        }
        // AtomicInteger because on API 24 and above the sum is taken with a parallel stream, where
        // updates to a plain int from several threads could be lost.
        AtomicInteger unread = new AtomicInteger(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            customConversations.parallelStream().forEach(conversation -> {
                unread.addAndGet(conversation.getUnreadNum());
            });
        } else {
            for (MoLiaoConversation customConversation : customConversations) {
                unread.addAndGet(customConversation.getUnreadNum());
            }
        }
        String desc = "暂无更多搭讪消息";
        for (MoLiaoConversation conversation : customConversations) {
            if (conversation.getUnreadNum() > 0) {
                V2TIMMessage lastMessage = conversation.getLastMessage();
                if (lastMessage == null) {
                    continue;
                }
                CharSequence brief = conversation.getBrief();

                // The brief is turned into a string and its square brackets removed before being
                // wrapped in the template texts below.
                String briefStr = brief == null ? "" : brief + "";
                briefStr = briefStr.replace("[", "")
                        .replace("]", "");
                // Text messages show their own text; image, sound, custom and any other type use a
                // template built around the brief.
                if (lastMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    desc = lastMessage.getTextElem().getText();
                } else if (lastMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                    desc = "[收到" + briefStr + "消息]";
                } else if (lastMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
                    desc = "[收到" + briefStr + "消息]";
                } else if (lastMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                    desc = "[您有新的搭讪消息:" + briefStr + "]";
                }else {
                    desc = "[您有新的" + briefStr + "搭讪消息]";

                }
                // Only the first qualifying conversation supplies the description.
                break;
            }
        }
        return new CustomUnreadInfo(desc, unread.get());
    }

    public List<MoLiaoConversation> getIntimacyConversations() {
        return MoLiaoConversationManager.getInstance().getIntimacyConversations();
    }

    public int getConversationTotalUnreadMessageNum() {
        return MoLiaoConversationManager.getInstance().getTotalUnreadCount();
    }

    /**
     * Marking is done by the conversation manager; any resulting unread-count callback reaches
     * subscribers as ConversationTotalUnreadNumChangedEvent through the listener set in
     * getInstance.
     */
    public void markAllConversationReaded() {
        MoLiaoConversationManager.getInstance().markAllReaded();
    }

    public void markAllCustomConversationReaded() {
        MoLiaoConversationManager.getInstance().markCustomAllReaded();
    }

    public Single<Boolean> refreshConversations() {
        return MoLiaoConversationManager.getInstance().refreshAllConversations();
    }

    /**
     * True only when the response map's open value equals Boolean.TRUE; a missing or non-Boolean
     * value gives false.
     */
    public Single<Boolean> getIsOpenGreet() {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api
                .getIsOpenGreet()
                .map(res -> Boolean.TRUE.equals(res.get("open")));
    }

    /**
     * The auto-greet restrictions from the server's greet config. A null switch closes its row;
     * the config's counts are the maxima, against today's refused video calls and the unread messages.
     */
    public Single<AutoGreetRestrictBean> getAutoGreetRestrict() {
        // The refused video call count and the unread count fill the current side of the two max
        // rows, with the unread count read locally once both requests have completed. The last
        // row's value is inverted, so a true newRelationshipLimit yields false.
        return Single.zip(com.evdarex.datacenter.http.modules.business.moliao.user.greet.Api.config(),
                com.evdarex.datacenter.http.modules.business.moliao.im.call.Api.refuseVideoCount(),
                (c, refused) -> new AutoGreetRestrictBean(
                        new AutoGreetRestrictBean.BooleanRestrict(true, c.isRealPerson()),
                        new AutoGreetRestrictBean.BooleanRestrict(true, c.isCertified()),
                        new AutoGreetRestrictBean.BooleanRestrict(c.getCallNotifySwitch() != null, Boolean.TRUE.equals(c.getCallNotifySwitch())),
                        new AutoGreetRestrictBean.MaxRestrict(true, c.getVideoRefuseCount(), refused.getCount()),
                        new AutoGreetRestrictBean.MaxRestrict(true, c.getUnreadMessageCount(), getConversationTotalUnreadMessageNum()),
                        new AutoGreetRestrictBean.BooleanRestrict(true, c.isWithdraw()),
                        new AutoGreetRestrictBean.BooleanRestrict(c.getNewRelationshipLimit() != null, !Boolean.TRUE.equals(c.getNewRelationshipLimit()))));
    }

    public Single<Boolean> deleteC2CConversation(long userId) {
        return MoLiaoConversationManager.getInstance().deleteConversationByUserId(userId);
    }

    /**
     * Silence and top flags are changed through the conversation manager; getFamilySettingInfo
     * reads the group variants back.
     */
    public Single<Boolean> modifyC2CConversationMessageSilence(long userId, boolean silence) {
        return MoLiaoConversationManager.getInstance().modifyC2CConversationMessageSilence(userId, silence);
    }

    public Single<Boolean> modifyGroupConversationMessageSilence(long groupId, boolean silence) {
        return MoLiaoConversationManager.getInstance().modifyGroupConversationMessageSilence(groupId, silence);
    }

    public Single<Boolean> modifyC2CConversationTop(long userId, boolean top) {
        return MoLiaoConversationManager.getInstance().modifyC2CConversationTop(userId, top);
    }

    public Single<Boolean> modifyGroupConversationTop(long groupId, boolean top) {
        return MoLiaoConversationManager.getInstance().modifyGroupConversationTop(groupId, top);
    }

    public Single<StateBean> getWithdrawState() {
        return com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.withdraw.Api
                .state();
    }

    public Single<Optional<com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.SettingBean>> wechatSet(String wechat, long pay) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.wechat.Api
                .setting(wechat, pay);
    }

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InfoBean> wechatGetSelfInfo() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.wechat.Api
                .info();
    }

    public Single<HaveBean> wechatIsSet(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.wechat.Api
                .have(userId);
    }

    public Single<ViewBean> wechatView(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.wechat.Api
                .view(userId);
    }

    public Single<Optional<InviteBean>> wechatInviteSet(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.wechat.Api
                .invite(userId);
    }

    public Single<PurchaseBean> wechatPurchase(long userId) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.wechat.Api
                .purchase(userId);
    }

    public Single<PrivilegesBean> getVipPrivileges() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.vip.Api
                .privileges();
    }

    /**
     * Turns a send-gift notification into a VoiceRoomGiftSentEvent, but only when the local hall
     * config knows the gift and, when a source gift is set, that gift too; otherwise it returns
     * without posting. groupGift becomes forceBigLottery, and the message id is always null on
     * this path.
     */
    private void handleSendGiftNotify(RoomSendGiftNotify notify, boolean groupGift) {
        com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean config = getConfigFromLocal();
        if (config == null) {
            return;
        }
        if (config.getGiftById(notify.getData().getGift().getId()) == null) {
            return;
        }
        if (notify.getData().getSrcGift() != null) {
            if (config.getGiftById(notify.getData().getSrcGift().getId()) == null) {
                return;
            }
        }
        VoiceRoomGiftSentEvent.VoiceRoomGiftSentData
                data =
                new VoiceRoomGiftSentEvent.VoiceRoomGiftSentData();
        data.setSender(notify.getData().getSender());
        data.setGift(notify.getData().getGift());
        data.setAmount(notify.getData().getAmount());
        data.setReceiver(notify.getData().getReceiver());
        data.setPrice(notify.getData().getPrice());
        data.setLottery(notify.getData().getLottery());
        data.setSrcGift(notify.getData().getSrcGift());
        data.setMessageId(null);
        data.setForceBigLottery(groupGift);
        VoiceRoomGiftSentEvent
                event =
                new VoiceRoomGiftSentEvent();
        event.setTime(notify.getTime());
        event.setType(notify.getType());
        event.setData(data);
        // Posted on the caller's thread, which is the main thread when giftShop or giftBag call
        // it.
        getEventBus().post(event);
    }

    @Override
    public void handleNotify(int type, MQTTEvent event) {
        // Logs every notification's type and raw message before dispatch.
        Log.d(TAG, "handleNotify: type:" + type + "  data:" + event.getMessage());
        // Types without a case fall through the switch with no effect.
        switch (type) {
            case Constants.TYPE_ROOM_SEND_GIFT: {
                // The whole payload is parsed with Gson into RoomSendGiftNotify.
                RoomSendGiftNotify roomSendGiftNotify = new Gson().fromJson(event.getMessage(), RoomSendGiftNotify.class);
                SelfInfo.Info info = SelfRepository.getInstance().getSelfInfoFromLocal();
                // skip gifts sent by self
                if (info == null || roomSendGiftNotify.getData().getSender().getUserId() != info.getUserId()) {
                    // Reached when there is no local self info or the sender is someone else, so
                    // gifts sent by this account are not shown twice after giftShop and giftBag
                    // already posted them.
                    handleSendGiftNotify(roomSendGiftNotify, false);
                }
                break;
            }
            case Constants.TYPE_MO_LIAO_MQTT_CHANGE_BANNER: {
                // The banner event carries the current device time in seconds.
                getEventBus().post(new BannerChangedEvent(System.currentTimeMillis() / 1000));
                break;
            }
            case Constants.TYPE_MO_LIAO_MQTT_LEVEL_CHANGED: {
                // Gson parses the payload into the notify object, which is later posted as the
                // event itself.
                MoLiaoMQTTLevelChangedNotify levelChangedNotify = new Gson().fromJson(event.getMessage(), MoLiaoMQTTLevelChangedNotify.class);
                TUser selfUserInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                if (selfUserInfo != null) {
                    // Updates the local self profile in memory, then saves it; the event is posted
                    // from doFinally, so subscribers hear of the change after the save has
                    // finished, whether it succeeded or failed.
                    selfUserInfo.setLevel(levelChangedNotify.getData().getLevel());
                    // The subscription is kept in mDisposables so a logout can cancel a save that
                    // is still running.
                    mDisposables.add(UserInfoProxy.getInstance().addOrUpdateList(Collections.singletonList(selfUserInfo))
                            .doFinally(() -> {
                                getEventBus().post(levelChangedNotify);
                            })
                            .subscribe(Functions.emptyConsumer(), throwable -> {
                                Log.e(TAG, "update self userInfo exception", throwable);
                            }));
                } else {
                    // No local self profile: the event is posted at once, with nothing to update.
                    getEventBus().post(levelChangedNotify);
                }
                break;
            }
            case Constants.TYPE_MO_LIAO_MQTT_CHARM_LEVEL_CHANGED: {
                MoLiaoMQTTCharmLevelChangedNotify levelChangedNotify = new Gson().fromJson(event.getMessage(), MoLiaoMQTTCharmLevelChangedNotify.class);
                TUser selfUserInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                if (selfUserInfo != null) {
                    // Same update, save and post sequence as the level change, applied to the
                    // charm level.
                    selfUserInfo.setCharmLvl(levelChangedNotify.getData().getCharmLevel());
                    mDisposables.add(UserInfoProxy.getInstance().addOrUpdateList(Collections.singletonList(selfUserInfo))
                            .doFinally(() -> {
                                getEventBus().post(levelChangedNotify);
                            })
                            .subscribe(Functions.emptyConsumer(), throwable -> {
                                Log.e(TAG, "update self userInfo exception", throwable);
                            }));
                } else {
                    getEventBus().post(levelChangedNotify);
                }
                break;
            }
            case Constants.TYPE_MO_LIAO_MQTT_INVITATION_REWARD:
                // Posted as the parsed notify object itself, without a wrapper event.
                MoLiaoMQTTInvitationRewardNotify invitationRewardNotify = new Gson().fromJson(event.getMessage(), MoLiaoMQTTInvitationRewardNotify.class);
                getEventBus().post(invitationRewardNotify);
                break;
            case Constants.TYPE_MO_LIAO_MQTT_MEDAL_GOTTEN:
                MoLiaoMQTTMedalGottenNotify medalGottenNotify = new Gson().fromJson(event.getMessage(), MoLiaoMQTTMedalGottenNotify.class);
                com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean medalConfig = getMedalConfigFromLocal();
                com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean.MedalBean medal = medalConfig == null ? null : medalConfig.getMedalById(medalGottenNotify.getData().getId());
                // A missing local medal config, or a medal id missing from it, posts no event.
                if (medal != null) {
                    getEventBus().post(new MoLiaoMedalGottenEvent(medal));
                }
                break;
            case Constants.TYPE_MO_LIAO_MQTT_AUTO_GREET_STOPPED:
                // Posts a state-changed event with false; no payload is read.
                getEventBus().post(new AutoGreetStateChangedEvent(false));
                break;
            case Constants.TYPE_USER_ONLINE:
                onUserOnlineEvent(event);
                break;
            case Constants.TYPE_DAN_MU:
                onDanmakuEvent(event);

                break;

            case Constants.TYPE_APP_UPDATE:
                onAppUpdateEvent(event); // 更新检查

                break;

            case Constants.MQTT_INTIMACY_CHANGE:
                onIntimacyChange(event); // 亲密度变化

                break;
        }
    }

    /**
     * Reads data.target from the JSON payload with fastjson and posts it as an
     * IntimacyChangedEvent. An empty message is ignored; unlike onUserOnlineEvent there is no try
     * block, so a parse failure propagates out of handleNotify.
     */
    private void onIntimacyChange(MQTTEvent event) {

        com.alibaba.fastjson.JSONObject jsonObject = null;

        String message = event.getMessage();
        if (StringUtils.isEmpty(message)) {
            return;
        }
        jsonObject = JSON.parseObject(message);
        Long target = jsonObject.getJSONObject("data").getLong("target");
        Log.d(TAG, "onIntimacyChange: " + target);
        getEventBus().post(new IntimacyChangedEvent(target));
    }

    /**
     * Forwards the raw message, unparsed, inside a CheckUpdEvent.
     */
    private void onAppUpdateEvent(MQTTEvent event) {

        getEventBus().post(
                new CheckUpdEvent(event.getMessage()));

    }

    /**
     * Posts data.userId and data.content from the payload as a UserOnlineEvent. Empty messages are
     * ignored, and any parse error is printed and swallowed, so nothing is posted then.
     */
    private void onUserOnlineEvent(MQTTEvent event) {

        com.alibaba.fastjson.JSONObject jsonObject = null;

        String message = event.getMessage();
        if (StringUtils.isEmpty(message)) {
            return;
        }
        try {
            jsonObject = JSON.parseObject(message);
            Long userId = jsonObject.getJSONObject("data").getLong("userId");
            String content = jsonObject.getJSONObject("data").getString("content");
            getEventBus().post(
                    new UserOnlineEvent(userId,content));



        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Relays an event received from one of the buses registered in the constructor onto this
     * repository's bus, so UI code subscribes in one place.
     */
    @Subscribe
    public void onAlwaysServiceOpenedChanged(AlwaysServiceOpenedChangedEvent event) {
        getEventBus().post(event);
    }

    /**
     * Re-reads the type field with org.json and continues only when it equals TYPE_DAN_MU, then
     * parses the whole payload with Gson into a DanmakuEvent and posts it. A payload that is not
     * JSON or lacks an int type is logged and dropped; a Gson failure is printed and dropped.
     */
    public void onDanmakuEvent(MQTTEvent event) {
        int type = 0;
        try {
            type = new JSONObject(event.getMessage()).getInt("type");
        } catch (JSONException e) {
            Log.e("MAIN", "onMQTTTNotify exception", e);
            return;

        }
        if (type != Constants.TYPE_DAN_MU) {
            return;
        }

        try {
            DanmakuEvent danmakuEvent = new Gson().fromJson(event.getMessage(), DanmakuEvent.class);
            getEventBus().post(danmakuEvent);
        } catch (Exception e) {

            e.printStackTrace();
        }



    }


    @Subscribe
    public void onIsNewGiftChanged(IsNewGiftChangedEvent event) {
        getEventBus().post(event);
    }

    /**
     * When an old config exists and its gift version differs from the new one, the new-gift flag
     * is raised so isNewGiftNotView returns true; the first config load, with no old config, does
     * not raise it. The event is relayed in every case.
     */
    @Subscribe
    public void onMoLiaoConfigChangedEvent(MoLiaoConfigChangedEvent event) {
        if (event.getOldConfig() != null) {
            if (event.getOldConfig().getGiftVersion() != event.getNewConfig().getGiftVersion()) {
                AppProxy.getInstance().setNewGift(true);
            }
        }
        getEventBus().post(event);
    }

    @Subscribe
    public void onMoLiaoDicsChangedEvent(MoLiaoDicsChangedEvent event) {
        getEventBus().post(event);
    }

    /**
     * Disposes running save work and replaces the composite, since anything added to a disposed
     * CompositeDisposable is disposed at once; an empty composite is kept as it is.
     */
    @Subscribe
    public void onLogout(LogoutEvent event) {
        if (mDisposables.size() > 0) {
            mDisposables.dispose();
            mDisposables = new CompositeDisposable();
        }
    }

    public void setCustomConversationsChanged(boolean customConversationsChanged) {
        this.customConversationsChanged = customConversationsChanged;
    }

    public boolean isCustomConversationsChanged() {
        return customConversationsChanged;
    }

    public Single<Boolean> deleteMyVideo(String url) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.video.Api
                .delete(url);
    }

    public Single<CallFreeSetting> canFreeSetting() {
        return com.evdarex.datacenter.http.modules.business.moliao.user.common.Api
                .canFreeSetting();
    }

    /**
     * The identity map leaves the bean unchanged; the chain only moves delivery to the main
     * thread.
     */
    public Single<ResetPriceConfigBean> getUserPriceresttingConfig(long to){
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api
                .getUserPriceresttingConfig(to)
                .observeOn(AndroidSchedulers.mainThread())
                        .map(bean -> {
                            return bean;
                        });
    }
}
