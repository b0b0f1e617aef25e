/*
 * Builds a fixed lookup table that tells the greenrobot EventBus which handler methods each
 * subscriber class has, so registering an object can read this table instead of scanning its class
 * by reflection. A static initializer fills one map keyed by subscriber class. Each value is a
 * SimpleSubscriberInfo listing handler method names, the event or notify type each method takes,
 * and the thread it runs on. EventBus calls getSubscriberInfo when an object registers and gets
 * the entry for indexed classes or null for any other class. Only a bus built with this index
 * consults it, and every listed name must still match a real handler.
 */
package com.evdarex.sliao;

import com.evdarex.datacenter.event.AlwaysServiceOpenedChangedEvent;
import com.evdarex.datacenter.event.AutoGreetStateChangedEvent;
import com.evdarex.datacenter.event.BannerChangedEvent;
import com.evdarex.datacenter.event.BlackOPTEvent;
import com.evdarex.datacenter.event.CheckUpdEvent;
import com.evdarex.datacenter.event.CommentCreatedEvent;
import com.evdarex.datacenter.event.CommentDeletedEvent;
import com.evdarex.datacenter.event.ConversationTotalUnreadNumChangedEvent;
import com.evdarex.datacenter.event.ConversationsChangedEvent;
import com.evdarex.datacenter.event.CustomConversationsChangedEvent;
import com.evdarex.datacenter.event.DanmakuEvent;
import com.evdarex.datacenter.event.FirstRechargeDiscountDeadlineChangedEvent;
import com.evdarex.datacenter.event.GreetConversationsChangedEvent;
import com.evdarex.datacenter.event.HeartbeatEvent;
import com.evdarex.datacenter.event.IMGreetLimitedEvent;
import com.evdarex.datacenter.event.IMUnreadLimitedEvent;
import com.evdarex.datacenter.event.IMVideoCallRefusedLimitedEvent;
import com.evdarex.datacenter.event.InteractiveUnreadNumChangedEvent;
import com.evdarex.datacenter.event.IntimacyConversationsChangedEvent;
import com.evdarex.datacenter.event.IsNewGiftChangedEvent;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MoLiaoCallStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVideoRoomOtherJoinedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVideoRoomStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVoiceRoomOtherJoinedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVoiceRoomStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoChatTaskChangedEvent;
import com.evdarex.datacenter.event.MoLiaoFamilyInfoChangedEvent;
import com.evdarex.datacenter.event.MoLiaoHomeTaskChangedEvent;
import com.evdarex.datacenter.event.MoLiaoMatchStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoMedalGottenEvent;
import com.evdarex.datacenter.event.MoLiaoMessageTasksChangedEvent;
import com.evdarex.datacenter.event.MoLiaoRecommendVideoCallStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoServerStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoTaskListChangedEvent;
import com.evdarex.datacenter.event.MoLiaoUserInfoTasksChangedEvent;
import com.evdarex.datacenter.event.MomentCreatedEvent;
import com.evdarex.datacenter.event.MomentDeletedEvent;
import com.evdarex.datacenter.event.MomentLikeEvent;
import com.evdarex.datacenter.event.NeedCertifyEvent;
import com.evdarex.datacenter.event.NeedRealPersonEvent;
import com.evdarex.datacenter.event.NeedUpgradeEvent;
import com.evdarex.datacenter.event.NewVisitorNumChangedEvent;
import com.evdarex.datacenter.event.NotEnoughMoneyEvent;
import com.evdarex.datacenter.event.PaySuccessEvent;
import com.evdarex.datacenter.event.PrivacyAgreedEvent;
import com.evdarex.datacenter.event.IntimacyChangedEvent;
import com.evdarex.datacenter.event.RegisterEvent;
import com.evdarex.datacenter.event.ReplyCreatedEvent;
import com.evdarex.datacenter.event.ReplyDeletedEvent;
import com.evdarex.datacenter.event.ResolvedSystemNotifyAddedEvent;
import com.evdarex.datacenter.event.SelfFamilyIdChangedEvent;
import com.evdarex.datacenter.event.SelfInfoChangedEvent;
import com.evdarex.datacenter.event.SelfUserInfoChangedEvent;
import com.evdarex.datacenter.event.SystemNotifyUnreadNumChangedEvent;
import com.evdarex.datacenter.event.UserExtendInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserIntimacyInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.UserIntimacyLevelUpEvent;
import com.evdarex.datacenter.event.UserOnlineEvent;
import com.evdarex.datacenter.event.UserOnlineInfoMemoryCacheChangedEvent;
import com.evdarex.datacenter.event.VipChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGiftSentEvent;
import com.evdarex.datacenter.event.VoiceRoomJoinedEvent;
import com.evdarex.datacenter.event.VoiceRoomLeavedEvent;
import com.evdarex.datacenter.manager.task.MoLiaoTaskCompleteInfo;
import com.evdarex.datacenter.notify.ClubCreatedNotify;
import com.evdarex.datacenter.notify.CycleSystemNoticeChangedNotify;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.notify.GameBoxCreatedNotify;
import com.evdarex.datacenter.notify.LuckyGiftPondRewardNotify;
import com.evdarex.datacenter.notify.LuckyGiftRewardNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerWillNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherJoinRoomFailedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomAdminCloseNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomClosedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomPornNotify;
import com.evdarex.datacenter.notify.MoLiaoCallSuccessNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTCallTimeoutNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTCharmLevelChangedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTInvitationRewardNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTLevelChangedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTMatchTimeoutNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTPromptNotify;
import com.evdarex.datacenter.notify.RoomGiftSentNotify;
import com.evdarex.datacenter.notify.RoomUserEnterLeaveNotify;
import com.evdarex.datacenter.notify.SystemNoticeNotify;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the single lookup EventBus asks of an index. Instances hold no state of their own, so
 * any number of them read the same static table.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Maps each subscriber class to its handler list. Keys are exact Class objects, so a subclass
     * of an indexed class does not match its parent's entry. The map is written only inside the
     * static initializer and only read afterwards. The JVM completes class initialization before
     * other threads can use the class, so later lookups see every entry.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Must be assigned before the first putIndex call below, because putIndex writes into this
        // map without a null check. Moving this line after any entry would make that call throw a
        // NullPointerException during class initialization.
        SUBSCRIBER_INDEX = new HashMap<>();

        // Every entry follows the same pattern. The boolean true lets EventBus go on looking for
        // handlers in the subscriber's superclasses. Each SubscriberMethodInfo names a method that
        // must be declared on that class with exactly one parameter of the listed type, or
        // resolving the entry fails when the object registers. The three-argument form sets
        // priority 0 and sticky off, so no handler here gets an earlier sticky event replayed at
        // registration.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.user.UserHomeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMomentCreated", MomentCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMomentDeleted", MomentDeletedEvent.class, ThreadMode.MAIN),
        }));

        // ThreadMode.MAIN makes EventBus call the handler on the Android main thread. The call is
        // direct if the post came from that thread; otherwise it is queued there and may run after
        // post returns. LevelChangedManager is one of fifteen classes in this table indexed for
        // LogoutEvent.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.LevelChangedManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLevelChanged", MoLiaoMQTTLevelChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCharmLevelChanged", MoLiaoMQTTCharmLevelChangedNotify.class,ThreadMode.MAIN),
        }));

        // The string "onUserInfoMemoryCacheChanged" is matched against the dialog's method by name
        // and parameter type at registration. Renaming the method without changing this string
        // breaks registration for the dialog.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.user.widget.IntimacyLevelUpDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // HomeFragment and UserTaskActivity both list MoLiaoTaskListChangedEvent. One post of that
        // event calls both handlers if both objects are registered at that moment.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.home.HomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoTaskListChanged", MoLiaoTaskListChangedEvent.class, ThreadMode.MAIN),
        }));

        // The video call room model takes three room events and six server notifies. Its first
        // handler is spelled onMoLiaoCallVideoRoomStateChange, and the string must keep that exact
        // spelling to resolve.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.model.CallVideoRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallVideoRoomStateChange", MoLiaoCallVideoRoomStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallVideoRoomFirstRemoteVideoDecoded", MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallVideoRoomOtherJoined", MoLiaoCallVideoRoomOtherJoinedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallCountStarted", MoLiaoCallCountStartedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallConsumerWillNotEnoughMoney", MoLiaoCallConsumerWillNotEnoughMoneyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherJoinRoomFailed", MoLiaoCallOtherJoinRoomFailedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallConsumerNotEnoughMoney", MoLiaoCallConsumerNotEnoughMoneyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherCloseRoom", MoLiaoCallOtherCloseRoomNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomPorn", MoLiaoCallRoomPornNotify.class, ThreadMode.MAIN),
        }));

        // When a class has an entry, EventBus uses that entry instead of scanning the class. A new
        // handler added to AccountSettingsActivity therefore receives nothing until it is also
        // appended to this array.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.mine.AccountSettingsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfInfoChanged", SelfInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        // Manager entries that pair a server notify with LogoutEvent, as this one does, run both
        // handlers on the main thread. A logout handler therefore never runs at the same time as a
        // prompt handler on the same manager.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.MoLiaoPromptManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoMQTTPrompt", MoLiaoMQTTPromptNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // MineFragment shares NewVisitorNumChangedEvent with MainActivity and both message item
        // fragments, and it shares VipChangedEvent with MyVipActivity. Each registered instance
        // gets its own call per post.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.mine.MineFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewVisitorNumChanged", NewVisitorNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVipChanged", VipChangedEvent.class, ThreadMode.MAIN),
        }));

        // Nine handlers cover login, logout, the always-open setting, voice room join and leave,
        // call state, match state and both call room states. MoLiaoCallVideoRoomStateChangedEvent
        // also reaches CallVideoRoomViewModel, where the handler has a different method name.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.ForegroundServiceManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAlwaysServiceOpenedChanged", AlwaysServiceOpenedChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomJoined", VoiceRoomJoinedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVoiceRoomLeaved", VoiceRoomLeavedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMatchStateChanged", MoLiaoMatchStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallVoiceRoomStateChanged", MoLiaoCallVoiceRoomStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallVideoRoomStateChanged", MoLiaoCallVideoRoomStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // The indexed handlers are not sticky. An invitation reward notify posted before
        // InvitationRewardManager registers is not delivered to it later.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.InvitationRewardManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMQTTInvitationReward", MoLiaoMQTTInvitationRewardNotify.class, ThreadMode.MAIN),
        }));

        // CallDirectVideoRoomViewModel and CallDirectVoiceRoomViewModel have identical method
        // lists. Each entry is resolved against its own class, so renaming a handler in one class
        // requires editing only that class's entry.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.model.CallDirectVideoRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRefused", MoLiaoCallRefusedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMQTTCallTimeout", MoLiaoMQTTCallTimeoutNotify.class, ThreadMode.MAIN),
        }));

        // DynamicListNewHelper, DynamicListHelper and DynamicDetailActivity share the moment,
        // comment and reply events. Only the two list helpers also take HeartbeatEvent.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.dynamic.util.DynamicListNewHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMomentDeleted", MomentDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMomentLike", MomentLikeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentCreated", CommentCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentDeleted", CommentDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyCreated", ReplyCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyDeleted", ReplyDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHeartbeat", HeartbeatEvent.class, ThreadMode.MAIN),
        }));

        // The two certification events have separate handlers. A post of either type calls only
        // the handler declared for that type.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.CertifyDialogManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNeedCertify", NeedCertifyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNeedRealPerson", NeedRealPersonEvent.class, ThreadMode.MAIN),
        }));

        // IntimacyChangedEvent is indexed for this fragment, MessageItemFragment and MainActivity,
        // all under the name onIntimacyChangedEvent.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.message.MessageItemIntimacyFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onIntimacyChangedEvent", IntimacyChangedEvent.class, ThreadMode.MAIN),
        }));

        // Method names here do not always follow the event names. EggRewardNotify goes to
        // onGameReward and BlackOPTEvent goes to onInBlack, so search this manager by event type
        // when tracing a notify.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.announce.AnnouncementManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGameReward", EggRewardNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onClubCreated", ClubCreatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLuckyGiftReward", LuckyGiftRewardNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLuckyGiftPondReward", LuckyGiftPondRewardNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGameBoxCreated", GameBoxCreatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomGiftSent", RoomGiftSentNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onInBlack", BlackOPTEvent.class, ThreadMode.MAIN),
        }));

        // Listing LogoutEvent here means the notification manager's logout handler runs on every
        // logout post while it is registered, alongside the other managers that list it.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.NotificationManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onResolvedSystemNotifyAdded", ResolvedSystemNotifyAddedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.message.widget.GiftDiscountNewHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onIsNewGiftChanged", IsNewGiftChangedEvent.class, ThreadMode.MAIN),
        }));

        // AutoGreetStateChangedEvent reaches AutoGreetHelper and MoLiaoAutoGreetStopManager. Both
        // have priority 0, so EventBus delivers to them in the order they registered.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.home.AutoGreetHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAutoGreetStateChanged", AutoGreetStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // Four conversation list events each have their own type and handler, so one kind of list
        // change calls one method on MessageListHelper.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.message.MessageListHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onConversationsChanged", ConversationsChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGreetConversationsChanged", GreetConversationsChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCustomConversationsChanged", CustomConversationsChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onIntimacyConversationsChanged", IntimacyConversationsChangedEvent.class, ThreadMode.MAIN),
        }));

        // IMMessageCarouselManager is one of seven classes here indexed for LoginEvent. A single
        // login post calls each of them that is registered.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.message.carousel.IMMessageCarouselManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.IntimacyLevelUpManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserIntimacyLevelUp", UserIntimacyLevelUpEvent.class, ThreadMode.MAIN),
        }));

        // MessageItemHelpFragment's list matches the first four handlers of MessageItemFragment by
        // name and type. The two entries are still independent, one per class.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.message.MessageItemHelpFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSystemNotifyUnreadNumChanged", SystemNotifyUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMessageTasksChangedEvent", MoLiaoMessageTasksChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewVisitorNumChanged", NewVisitorNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBannerChangedEvent", BannerChangedEvent.class, ThreadMode.MAIN),
        }));

        // PrivateChatActivity receives UserInfoMemoryCacheChangedEvent together with many dialogs
        // and helpers. Its handler runs once per post while the activity is registered.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.message.PrivateChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoChatTaskChanged", MoLiaoChatTaskChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // UserInfoMemoryCacheChangedEvent is indexed for ten classes. Each post invokes every one
        // of them that is registered at that moment, in turn, on the main thread.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.dialog.RecommendVideoCallDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserExtendInfoMemoryCacheChanged", UserExtendInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // The handler string here ends in Notify. It must match the method name exactly as
        // written, including that suffix.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.RoomUserEnterSoundManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRoomUserEnterLeaveNotify", RoomUserEnterLeaveNotify.class, ThreadMode.MAIN),
        }));

        // FamilyChatActivity and HomeFamilyActivity listen to different family events: info
        // changes here, and the self family id change in the later entry.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.message.family.FamilyChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoFamilyInfoChanged", MoLiaoFamilyInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.message.widget.UserIntimacyInfoDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // The three IM limit events each go to their own handler on IMErrorEventManager.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.IMErrorEventManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onIMUnreadLimited", IMUnreadLimitedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onIMGreetLimited", IMGreetLimitedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onIMVideoCallRefusedLimited", IMVideoCallRefusedLimitedEvent.class, ThreadMode.MAIN),
        }));

        // CallRobotDirectVoiceRoomViewModel, CallRobotDirectVideoRoomViewModel and
        // CallMatchViewModel all list MoLiaoCallSuccessNotify. One such notify calls each of them
        // that is registered.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.model.CallRobotDirectVoiceRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallSuccess", MoLiaoCallSuccessNotify.class, ThreadMode.MAIN),
        }));

        // BannerChangedEvent reaches this fragment and both message item fragments under the name
        // onBannerChangedEvent.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.dynamic.DynamicFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onInteractiveUnreadNumChanged", InteractiveUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBannerChangedEvent", BannerChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.UpgradeDialogManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNeedUpgrade", NeedUpgradeEvent.class, ThreadMode.MAIN),
        }));

        // MyVipActivity takes both VipChangedEvent and SelfUserInfoChangedEvent. A change that
        // posts both calls two separate handlers.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.mine.MyVipActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVipChanged", VipChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.home.userTask.UserTaskActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoTaskListChanged", MoLiaoTaskListChangedEvent.class, ThreadMode.MAIN),
        }));

        // MoLiaoMedalGottenManager is another LogoutEvent subscriber. Its medal handler receives
        // only medal events posted while it is registered.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.MoLiaoMedalGottenManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMedalGotten", MoLiaoMedalGottenEvent.class, ThreadMode.MAIN),
        }));

        // FirstRechargeDiscountDeadlineChangedEvent runs on the main thread here. The
        // LimitedTimeOfferRechargeDialog entry further down lists the same event without a thread
        // mode.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.widget.FirstRechargeDiscountCountdownView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFirstRechargeDiscountDeadlineChanged", FirstRechargeDiscountDeadlineChangedEvent.class, ThreadMode.MAIN),
        }));

        // MessageItemFragment has seven handlers. CustomConversationsChangedEvent maps to
        // onCustomConversationsChangedEventUnreadNumChanged here, while MessageListHelper maps the
        // same event to onCustomConversationsChanged. Handler names are set per class, not per
        // event.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.message.MessageItemFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSystemNotifyUnreadNumChanged", SystemNotifyUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMessageTasksChangedEvent", MoLiaoMessageTasksChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewVisitorNumChanged", NewVisitorNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBannerChangedEvent", BannerChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onConversationTotalUnreadNumChanged", ConversationTotalUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCustomConversationsChangedEventUnreadNumChanged", CustomConversationsChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onIntimacyChangedEvent", IntimacyChangedEvent.class, ThreadMode.MAIN),
        }));

        // WorldChatManager handles both session events. Both run on the main thread, so a login
        // handler and a logout handler never overlap on this manager.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.world.WorldChatManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.message.MessageItemFangKeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        // The event type here is MoLiaoTaskCompleteInfo from the task manager package. EventBus
        // accepts any object type as an event, so posting an instance of that class reaches
        // onUserTaskCompleted.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.VoiceTaskManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserTaskCompleted", MoLiaoTaskCompleteInfo.class, ThreadMode.MAIN),
        }));

        // MainActivity takes eight event types, one handler each. With MAIN mode, events posted
        // from background threads are queued and run in post order once the main thread is free.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.main.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onInteractiveUnreadNumChanged", InteractiveUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSystemNotifyUnreadNumChanged", SystemNotifyUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onConversationTotalUnreadNumChanged", ConversationTotalUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewVisitorNumChanged", NewVisitorNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onIntimacyChangedEvent", IntimacyChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserOnlineEvent", UserOnlineEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCheckUpdEvent", CheckUpdEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDanmakuEvent", DanmakuEvent.class, ThreadMode.MAIN),
        }));

        // The two-argument SubscriberMethodInfo leaves the thread mode at POSTING. This dialog's
        // handler therefore runs synchronously inside the post call, on whatever thread posted,
        // unlike the main-thread handler for the same event in FirstRechargeDiscountCountdownView.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.mine.widget.LimitedTimeOfferRechargeDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFirstRechargeDiscountDeadlineChanged", FirstRechargeDiscountDeadlineChangedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.NotEnoughMoneyManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNotEnoughMoney", NotEnoughMoneyEvent.class, ThreadMode.MAIN),
        }));

        // ExitUserDialog, RecommendVideoCallDialog and VideoAndVoiceApplyDialog take the same pair
        // of memory cache events under the same method names.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.main.ExitUserDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserExtendInfoMemoryCacheChanged", UserExtendInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.im2.GroupGiftSentHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // SystemAnnouncementManager has four handlers: login, logout and the two system notice
        // notifies.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.announce.system.SystemAnnouncementManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSystemNotice", SystemNoticeNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCycleSystemNoticeChanged", CycleSystemNoticeChangedNotify.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.model.CallRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVoiceRoomGiftSent", VoiceRoomGiftSentEvent.class, ThreadMode.MAIN),
        }));

        // DynamicDetailActivity lists no MomentCreatedEvent. Among the entries here, only
        // UserHomeActivity takes that event.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.dynamic.DynamicDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMomentDeleted", MomentDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMomentLike", MomentLikeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentCreated", CommentCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentDeleted", CommentDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyCreated", ReplyCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyDeleted", ReplyDeletedEvent.class, ThreadMode.MAIN),
        }));

        // The application object is indexed like any other subscriber, and its handlers receive
        // events only after it registers itself. PrivacyAgreedEvent also reaches
        // TrackingIOManager.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.VoiceSocialApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.MoLiaoAutoGreetStopManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAutoGreetStateChanged", AutoGreetStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // A one-handler entry still replaces reflection for this class. Any other subscriber
        // method added to MessageTopManager must be appended here to receive events.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.message.top.MessageTopManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.MoLiaoServerManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoServerStateChanged", MoLiaoServerStateChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.mine.EditInformationActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoUserInfoTasksChanged", MoLiaoUserInfoTasksChangedEvent.class, ThreadMode.MAIN),
        }));

        // HeartTitleHelper takes one self-info event and three memory cache events. Each cache
        // type has its own handler, so an update to one cache calls only the matching method.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.message.widget.HeartTitleHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserOnlineInfoMemoryCacheChanged", UserOnlineInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserIntimacyInfoMemoryCacheChanged", UserIntimacyInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.LoginManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.model.CallDirectVoiceRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRefused", MoLiaoCallRefusedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMQTTCallTimeout", MoLiaoMQTTCallTimeoutNotify.class, ThreadMode.MAIN),
        }));

        // FloatWindowHelp takes five call notifies. Unlike FloatVideoWindowHelp, it lists
        // MoLiaoCallRefusedNotify and lists neither the money notify nor the porn notify.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.model.FloatWindowHelp.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallCountStarted", MoLiaoCallCountStartedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherCloseRoomNotify", MoLiaoCallOtherCloseRoomNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomAdminCloseNotify", MoLiaoCallRoomAdminCloseNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomClosedNotify", MoLiaoCallRoomClosedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRefusedNotify", MoLiaoCallRefusedNotify.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.mine.MyVisitorListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.dialog.RecommendVideoApplyDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // LocalNotificationHandler is indexed for LoginEvent only, so logout posts do not reach
        // it.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.notification.LocalNotificationHandler.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.home.HomeOnRecommendCityFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoHomeTaskChangedEvent", MoLiaoHomeTaskChangedEvent.class, ThreadMode.MAIN),
        }));

        // MoLiaoCallOtherCloseRoomNotify appears twice here, under onMoLiaoCallOtherCloseRoom and
        // onMoLiaoCallOtherCloseRoomNotify. EventBus keeps both methods because their names
        // differ, so each such notify calls both handlers on the same FloatVideoWindowHelp
        // instance.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.model.FloatVideoWindowHelp.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallOtherCloseRoom", MoLiaoCallOtherCloseRoomNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomPorn", MoLiaoCallRoomPornNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherCloseRoomNotify", MoLiaoCallOtherCloseRoomNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomAdminCloseNotify", MoLiaoCallRoomAdminCloseNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallConsumerNotEnoughMoney", MoLiaoCallConsumerNotEnoughMoneyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallCountStarted", MoLiaoCallCountStartedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherJoinRoomFailed", MoLiaoCallOtherJoinRoomFailedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomClosedNotify", MoLiaoCallRoomClosedNotify.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.message.family.HomeFamilyActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfFamilyIdChanged", SelfFamilyIdChangedEvent.class, ThreadMode.MAIN),
        }));

        // PaySuccessEvent is indexed only for MoLiaoRechargeManager. A payment post reaches no
        // other class through this table.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.MoLiaoRechargeManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaySuccess", PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.main.ExitUnreadDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.model.CallRobotDirectVideoRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallSuccess", MoLiaoCallSuccessNotify.class, ThreadMode.MAIN),
        }));

        // CallMatchViewModel combines a self-info event, match state, call success and
        // MoLiaoMQTTMatchTimeoutNotify. The match timeout notify is listed for this model alone.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.model.CallMatchViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMatchStateChanged", MoLiaoMatchStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallSuccess", MoLiaoCallSuccessNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMQTTMatchTimeout", MoLiaoMQTTMatchTimeoutNotify.class, ThreadMode.MAIN),
        }));

        // CallVoiceRoomViewModel has seven handlers. It shares the count, money, join-failure and
        // close notifies with the video room model, but has no first-video or porn handler.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.model.CallVoiceRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallVoiceRoomStateChanged", MoLiaoCallVoiceRoomStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallVoiceRoomOtherJoined", MoLiaoCallVoiceRoomOtherJoinedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallCountStarted", MoLiaoCallCountStartedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallConsumerWillNotEnoughMoney", MoLiaoCallConsumerWillNotEnoughMoneyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherJoinRoomFailed", MoLiaoCallOtherJoinRoomFailedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallConsumerNotEnoughMoney", MoLiaoCallConsumerNotEnoughMoneyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherCloseRoom", MoLiaoCallOtherCloseRoomNotify.class, ThreadMode.MAIN),
        }));

        // DynamicListHelper has the same seven handlers as DynamicListNewHelper. If both are
        // registered, each receives every such event.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.dynamic.util.DynamicListHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMomentDeleted", MomentDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMomentLike", MomentLikeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentCreated", CommentCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentDeleted", CommentDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyCreated", ReplyCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyDeleted", ReplyDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHeartbeat", HeartbeatEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.RecommendVideoCallManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoRecommendVideoCallStateChanged", MoLiaoRecommendVideoCallStateChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.ui.call.dialog.VideoAndVoiceApplyDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserExtendInfoMemoryCacheChanged", UserExtendInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // TrackingIOManager is the only class here indexed for RegisterEvent.
        putIndex(new SimpleSubscriberInfo(com.evdarex.sliao.manager.TrackingIOManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRegister", RegisterEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys the entry by the class the SimpleSubscriberInfo was built for. A second call for the
     * same class would replace the first entry, so all of a class's handlers must sit in one
     * array.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this while registering an object, first with the object's own class and then,
     * while walking up the hierarchy, with its superclasses.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // For example, registering a MainActivity looks up MainActivity.class and finds the
        // eight-handler entry. An object whose exact class is not a key, such as a subclass of
        // MainActivity, finds nothing for that class here.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            // Returns the stored object itself, so every lookup for a class shares one
            // SimpleSubscriberInfo.
            return info;
        } else {
            // Null tells EventBus this index has nothing for the class. EventBus then tries any
            // other installed index and otherwise scans the class by reflection for annotated
            // methods.
            return null;
        }
    }
}
