/*
 * Acts as the chat UI kit's controller. It turns custom IM messages into MessageInfo objects,
 * creates and binds their view holders, and relays taps inside messages to app screens. The
 * constructor wires every helper's listener so that each event fans out to all registered
 * ChatControllerListeners. It then fills two lookup maps: one by message type for view holders,
 * and one by custom type for parsing. An incoming V2TIMMessage goes through
 * createCommonInfoFromTimMessage to get its MessageInfo. That MessageInfo's message type then
 * selects the same helper in createCommonViewHolder and bindCommonViewHolder. With no listeners
 * added, relayed events are dropped, except report and violation, which open screens directly.
 */
package com.evdarex.sliao.ui.im2;

import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ActivityUtils;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IBaseAction;
import com.tencent.qcloud.tim.uikit.base.IBaseInfo;
import com.tencent.qcloud.tim.uikit.base.IBaseViewHolder;
import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.user.bean.HeartImageAndVideoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatController implements TUIChatControllerListener {
    /**
     * Built by the first getInstance call and never reset, so the constructor's listener wiring
     * and helper registration run once per process.
     */
    private static ChatController sInstance;

    /**
     * Receivers of relayed navigation events. Every dispatch loop iterates over a fresh copy, so a
     * listener may add or remove listeners while handling an event without a
     * ConcurrentModificationException.
     */
    private final List<ChatControllerListener> mListener = new LinkedList<>();
    /**
     * Every registered helper, custom or plain, in registration order; stopAsync walks this list
     * and nothing else.
     */
    private final List<BaseHelper<?, ?, ?>> mHelpers = new ArrayList<>();

    /**
     * Keys are each helper's getMsgType value. A later registration with the same type silently
     * replaces the earlier helper, so both view holder creation and binding follow the last one.
     */
    private final Map<Integer, BaseHelper<?, ?, ?>> mMsgTypeHelperMap = new HashMap<>();
    /**
     * Keys are custom message type ids from getCustomMessageType. One helper can own several ids,
     * and if two helpers claim the same id, the one registered later wins.
     */
    private final Map<Integer, BaseCustomHelper<?, ?>> mCustomMessageTypeHelperMap = new HashMap<>();

    /**
     * Listeners are attached to each helper singleton before registration; the helpers are shared
     * instances, so setting a listener here replaces any listener set on them elsewhere.
     */
    private ChatController() {
        RichTextHelper.getInstance().setListener(new RichTextHelper.RichTextListener() {
            @Override
            public void toRecharge(Long userId) {
                // Forwards the user id unchanged to every listener; the same copy-then-iterate
                // pattern is used by every relay below.
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toRecharge(userId);
                }
            }

            @Override
            public void toJuBao(Long targetUserId) {
                // Reporting bypasses mListener entirely and opens the report screen on the current
                // top activity, so it works even when no listener is registered.
                Log.d("举报", "要举报的用户id:" +targetUserId);
                RouterImpl.getInstance().toReport(ActivityUtils.getTopActivity(), targetUserId);
            }

            @Override
            public void toTaskCenter() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toTaskCenter();
                }
            }

            @Override
            public void showGiftDialog() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.showGiftDialog();
                }
            }
        });

        // UserRichTextHelper's listener has a single callback, so a lambda suffices; it relays
        // only toVerifyCenter.
        UserRichTextHelper.getInstance().setListener(() -> {
            for (ChatControllerListener l : new ArrayList<>(mListener)) {
                l.toVerifyCenter();
            }
        });

        CallHelper.getInstance().setListener(new CallHelper.IMCallHelperListener() {
            @Override
            public void toCallVoice(long userId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toCallVoice(userId);
                }
            }

            @Override
            public void toCallVideo(long userId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toCallVideo(userId);
                }
            }

            @Override
            public void toUserHome(long userId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toUserHome(userId);
                }
            }
        });

        // toIncome and toEditInfo can arrive from several helpers; listeners cannot tell which
        // helper fired them.
        FateRecommendHelper.getInstance().setListener(new FateRecommendHelper.IMFateRecommendHelperListener() {
            @Override
            public void toIncome() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toIncome();
                }
            }

            @Override
            public void toEditInfo() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toEditInfo();
                }
            }
        });

        GiftReceivedHelper.getInstance().setListener(new GiftReceivedHelper.GiftReceivedHelperListener() {
            @Override
            public void showGiftDialog() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.showGiftDialog();
                }
            }

            @Override
            public void toIncome() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toIncome();
                }
            }
        });

        // All four gift values are passed through as received; fromUserId stays an int here while
        // other user ids in this class are long.
        GiftHelper.getInstance().setListener((giftId, giftNum, fromUserId, allGiver) -> {
            for (ChatControllerListener l : new ArrayList<>(mListener)) {
                l.toGift(giftId, giftNum, fromUserId, allGiver);
            }
        });

        // The moment id is relayed to toMomentDetail as its userMomentId argument.
        MomentCommentOrLikeHelper.getInstance().setListener(momentId -> {
            for (ChatControllerListener l : new ArrayList<>(mListener)) {
                l.toMomentDetail(momentId);
            }
        });

        // This helper has the widest set of targets, and every one is relayed unchanged to the
        // listeners except toViolationView at the end.
        SystemTipRichTextHelper.getInstance().setListener(new SystemTipRichTextHelper.Listener() {
            @Override
            public void toExternalWeb(String url) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toExternalWeb(url);
                }
            }

            @Override
            public void toWeb(String url, String title) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toWeb(url, title);
                }
            }

            @Override
            public void toMain() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toMain();
                }
            }

            @Override
            public void toEditInfo() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toEditInfo();
                }
            }

            @Override
            public void toVoiceMatch() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toVoiceMatch();
                }
            }

            @Override
            public void toVideoMatch() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toVideoMatch();
                }
            }

            @Override
            public void toVoiceIdentifyRecord() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toVoiceIdentifyRecord();
                }
            }

            @Override
            public void toUserHome(long userId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toUserHome(userId);
                }
            }

            @Override
            public void toRealPerson() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toRealPerson();
                }
            }

            @Override
            public void toVerifyCenter() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toVerifyCenter();
                }
            }

            @Override
            public void toIncome() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toIncome();
                }
            }

            @Override
            public void toModifySign() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toModifySign();
                }
            }

            @Override
            public void toPublishMoment() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toPublishMoment();
                }
            }

            @Override
            public void toTaskCenter() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toTaskCenter();
                }
            }

            @Override
            public void toVisitor() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toVisitor();
                }
            }

            @Override
            public void toPrivateChat(long userId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toPrivateChat(userId);
                }
            }

            @Override
            public void toRecharge(Long userId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toRecharge(userId);
                }
            }

            @Override
            public void showGiftDialog() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.showGiftDialog();
                }
            }

            @Override
            public void toTask(int taskId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toTask(taskId);
                }
            }

            @Override
            public void toChatAndShowGiftDialog(long userId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toChatAndShowGiftDialog(userId);
                }
            }

            @Override
            public void toPhoto() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toPhoto();
                }
            }

            @Override
            public void toLevel() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toLevel();
                }
            }

            @Override
            public void toCharmLevel() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toCharmLevel();
                }
            }

            @Override
            public void toFamilyList() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toFamilyList();
                }
            }

            @Override
            public void toFamilyDetail(long familyId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toFamilyDetail(familyId);
                }
            }

            @Override
            public void toFamilyChat(long familyId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toFamilyChat(familyId);
                }
            }

            @Override
            public void toFamilyApply(long familyId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toFamilyApply(familyId);
                }
            }

            @Override
            public void toWechatSet() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toWechatSet();
                }
            }

            @Override
            public void toWechatView() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toWechatView();
                }
            }

            // Unlike the navigation targets, this passes both the family id and its name so a
            // listener can send the welcome message itself.
            @Override
            public void sendWelcomeFamilyMessage(long familyId, String familyName) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.sendWelcomeFamilyMessage(familyId, familyName);
                }
            }

            @Override
            public void toVipView() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toVipView();
                }
            }

            @Override
            public void toViolationView() {
                // Like reporting, the violation list is opened directly via the router on the top
                // activity instead of through listeners.
                RouterImpl.getInstance().toViolationUserListActivity(ActivityUtils.getTopActivity());
            }
        });

        TaskRewardHelper.getInstance().setListener(new TaskRewardHelper.TaskRewardHelperListener() {
            @Override
            public void toVerifyCenter() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toVerifyCenter();
                }
            }

            @Override
            public void toTaskCenter() {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toTaskCenter();
                }
            }
        });

        // Group gift events carry the sender, gift, count and allGiver flag, forwarded in that
        // order to toSentGift.
        GroupGiftSentHelper.getInstance().setListener(new GroupGiftSentHelper.GroupGiftSentHelperListener() {
            @Override
            public void toSentGift(long sentUserId, long giftId, int giftNum, boolean allGiver) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toSentGift(sentUserId, giftId, giftNum, allGiver);
                }
            }

            @Override
            public void toUserHome(long userId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toUserHome(userId);
                }
            }
        });

        // Order matters: registerCustomHelpers processes this list front to back, so if two
        // helpers share a message type or custom type id, the later entry owns it.
        // UnsupportedHelper is registered here and is also used directly as the fallback parser.
        List<BaseCustomHelper<?, ?>> customHelpers = new ArrayList<>();
        customHelpers.add(RichTextHelper.getInstance());
        customHelpers.add(UnsupportedHelper.getInstance());
        customHelpers.add(CallHelper.getInstance());
        customHelpers.add(FateRecommendHelper.getInstance());
        customHelpers.add(GiftHelper.getInstance());
        customHelpers.add(GiftReceivedHelper.getInstance());
        customHelpers.add(MomentCommentOrLikeHelper.getInstance());
        customHelpers.add(StickersHelper.getInstance());
        customHelpers.add(SystemTipRichTextHelper.getInstance());
        customHelpers.add(TaskRewardHelper.getInstance());
        customHelpers.add(UserRichTextHelper.getInstance());
        customHelpers.add(GroupGiftSentHelper.getInstance());
        customHelpers.add(GroupMuteHelper.getInstance());
        customHelpers.add(AudioHelper.getInstance());
        customHelpers.add(ImageHelper.getInstance());
        registerCustomHelpers(customHelpers);
        // This listener is set after the custom helpers are registered; that is fine because only
        // the maps and lists depend on registration, not the listener.
        UserCardVirtualHelper.getInstance().setListener(new UserCardVirtualHelper.UserCardVirtualHelperListener() {
            @Override
            public void toUserHome(long userId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toUserHome(userId);
                }
            }

            @Override
            public void toUserAlbum(long userId) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toUserAlbum(userId);
                }
            }

            @Override
            public void toLookPhoto(List<HeartImageAndVideoBean> list, long userId, int position) {
                for (ChatControllerListener l : new ArrayList<>(mListener)) {
                    l.toLookPhoto(list, userId,position);
                }
            }
        });
        // UserCardVirtualHelper and IllegalHelper go only through registerHelpers. They get view
        // holder mapping and stopAsync, but no custom type entry, so
        // createCommonInfoFromTimMessage never picks them; they are reached through
        // createUserCardMessageInfo and createIllegalInfoFromTimMessage.
        registerHelpers(Collections.singletonList(UserCardVirtualHelper.getInstance()));
        registerHelpers(Collections.singletonList(IllegalHelper.getInstance()));
    }

    /**
     * First call constructs the controller, which wires all helper listeners and fills both maps;
     * later calls return that same instance.
     */
    public static ChatController getInstance() {
        if (sInstance == null) {
            sInstance = new ChatController();
        }
        return sInstance;
    }

    /**
     * No duplicate check: a listener added twice receives each event twice until removed twice.
     */
    public void addListener(ChatControllerListener listener) {
        mListener.add(listener);
    }

    /**
     * Removes one occurrence; removing a listener that was never added leaves the list unchanged.
     */
    public void removeListener(ChatControllerListener listener) {
        mListener.remove(listener);
    }

    @Override
    public List<IBaseAction> onRegisterMoreActions() {
        return Collections.emptyList();
    }

    @Override
    public MessageInfo createUserCardMessageInfo(long userid1, long userid2) {
        // The two ids are packed into a Pair in the order given and resolved by the user card
        // helper, whose msg type also drives its view holder.
        return UserCardVirtualHelper.getInstance().resolveMessageInfo(new Pair<>(userid1, userid2));
    }
    @Override
    public MessageInfo createJuBaoMessageInfo(Long targetUserId) {
      // The report message is built by RichTextHelper, the same helper whose toJuBao callback
      // opens the report screen.
      return RichTextHelper.getInstance().getJuBaoText(targetUserId);
    }

    @Override
    public MessageInfo createJuBaoCardMessageInfo(long userid) {
        // Returns null for every input.
        return null;
    }

    @Override
    public IBaseInfo createCommonInfoFromTimMessage(V2TIMMessage v2TIMMessage) {
        // Only custom element messages are handled; any other element type yields null.
        if (v2TIMMessage.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            return null;
        }
        // A custom message whose type cannot be resolved also yields null, before any helper is
        // consulted.
        Integer customType = IMSDKTUIKit.getInstance().resolveMessageCustomType(v2TIMMessage);
        if (customType == null) {
            return null;
        }
        MessageInfo messageInfo = null;
        // The raw type is needed because the map holds wildcard helpers whose resolveMessageInfo
        // input type cannot otherwise accept a V2TIMMessage.
        BaseCustomHelper helper = mCustomMessageTypeHelperMap.get(customType);
        if (helper != null) {
            messageInfo = helper.resolveMessageInfo(v2TIMMessage);
        }
        // Covers two cases: no helper owns the custom type, or the owning helper returned null.
        // For example, an id absent from mCustomMessageTypeHelperMap falls straight to
        // UnsupportedHelper.
        if (messageInfo == null) {
            messageInfo = UnsupportedHelper.getInstance().resolveMessageInfo(v2TIMMessage);
        }
        // Brief text and common attributes are applied after the helper runs, so they apply to
        // every message returned here, including fallbacks.
        messageInfo.setExtra(IMSDKTUIKit.getInstance().resolveMessageBrief(v2TIMMessage));
        MessageInfoUtil.setMessageInfoCommonAttributes(messageInfo, v2TIMMessage);
        return messageInfo;
    }

    @Override
    public MessageInfo createIllegalInfoFromTimMessage(V2TIMMessage v2TIMMessage) {
        // No element type check is done here; whatever message arrives is resolved by
        // IllegalHelper, then given the same brief text and common attributes as custom messages.
        MessageInfo messageInfo = IllegalHelper.getInstance().resolveMessageInfo(v2TIMMessage);
        messageInfo.setExtra(IMSDKTUIKit.getInstance().resolveMessageBrief(v2TIMMessage));
        MessageInfoUtil.setMessageInfoCommonAttributes(messageInfo, v2TIMMessage);
        return messageInfo;
    }

    @Override
    public void stopAsync() {
        // Covers helpers from both registration paths, in registration order.
        for (BaseHelper<?, ?, ?> helper : mHelpers) {
            helper.stopAsync();
        }
    }

    @Override
    public IBaseViewHolder createCommonViewHolder(ViewGroup parent, int viewType) {
        // A null parent yields null before any lookup.
        if (parent == null) {
            return null;
        }

        IBaseViewHolder viewHolder = null;

        // The view type is treated as a helper message type; a type with no registered helper
        // yields null.
        BaseHelper helper = mMsgTypeHelperMap.get(viewType);
        if (helper != null) {
            viewHolder = helper.createViewHolder(parent);
        }
        return viewHolder;
    }

    @Override
    public boolean bindCommonViewHolder(IBaseViewHolder viewHolder, IBaseInfo msgInfo, int position, List<Object> payloads) {
        // Binding happens only for a MessageCustomHolder paired with a MessageInfo whose message
        // type has a helper; every other case returns false. Otherwise the helper's own result is
        // returned.
        if (viewHolder instanceof MessageCustomHolder && msgInfo instanceof MessageInfo) {
            MessageCustomHolder holder = (MessageCustomHolder) viewHolder;
            MessageInfo messageInfo = (MessageInfo) msgInfo;
            BaseHelper helper = mMsgTypeHelperMap.get(messageInfo.getMsgType());
            if (helper != null) {
                return helper.bindViewHolder(holder, messageInfo, position, payloads);
            }
        }
        return false;
    }

    /**
     * Custom helpers enter both maps: first by message type via registerHelpers, then under each
     * of their custom type ids.
     */
    private void registerCustomHelpers(List<? extends BaseCustomHelper<?, ?>> helpers) {
        registerHelpers(helpers);
        for (BaseCustomHelper<?, ?> helper : helpers) {
            for (Integer customType : helper.getCustomMessageType()) {
                mCustomMessageTypeHelperMap.put(customType, helper);
            }
        }
    }

    /**
     * Appends without checking for duplicates, so registering a helper twice makes stopAsync call
     * it twice, while the map keeps a single entry per message type.
     */
    private void registerHelpers(List<? extends BaseHelper<?, ?, ?>> helpers) {
        mHelpers.addAll(helpers);
        for (BaseHelper<?, ?, ?> helper : helpers) {
            mMsgTypeHelperMap.put(helper.getMsgType(), helper);
        }
    }

    /**
     * Implemented by screens that handle events raised from inside chat messages. Each method is
     * called on every registered listener, in the order they were added.
     */
    public interface ChatControllerListener {
        void toUserHome(long userId);

        void toUserAlbum(long userId);

        void toIncome();

        void toEditInfo();

        void toCallVoice(long userId);

        void toCallVideo(long userId);

        void toGift(long giftId, int giftNum, int fromUserId, boolean allGiver);

        void toMomentDetail(long userMomentId);

        void toExternalWeb(String url);

        void toWeb(String url, String title);

        void toMain();

        void toVoiceMatch();

        void toVideoMatch();

        void toVoiceIdentifyRecord();

        void toRealPerson();

        void toVisitor();

        void toPrivateChat(long userId);

        void toModifySign();

        void toPublishMoment();

        void toVerifyCenter();

        void toTaskCenter();

        void toTask(int taskId);

        void toRecharge(Long userId);

        void showGiftDialog();

        void toChatAndShowGiftDialog(long userId);

        void toPhoto();

        void toLevel();

        void toCharmLevel();

        void toFamilyList();

        void toFamilyDetail(long familyId);

        void toFamilyChat(long familyId);

        void toFamilyApply(long familyId);

        void toWechatSet();

        void toWechatView();

        /**
         * Unlike the other methods, which name a target screen or dialog, this hands over a family
         * id and name for sending a message.
         */
        void sendWelcomeFamilyMessage(long familyId, String familyName);

        void toVipView();

        void toSentGift(long sentUserId, long giftId, int giftNum, boolean allGiver);

        /**
         * Receives the media list, the owner's user id and the tapped index, as relayed from
         * UserCardVirtualHelper.
         */
        void toLookPhoto(List<HeartImageAndVideoBean> list, long userId, int position);
    }
}
