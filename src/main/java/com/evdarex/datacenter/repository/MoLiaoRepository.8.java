package com.evdarex.datacenter.repository;

import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.AlwaysServiceOpenedChangedEvent;
import com.evdarex.datacenter.event.BannerChangedEvent;
import com.evdarex.datacenter.event.CheckUpdEvent;
import com.evdarex.datacenter.event.DanmakuEvent;
import com.evdarex.datacenter.event.IsNewGiftChangedEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.MoLiaoConfigChangedEvent;
import com.evdarex.datacenter.event.MoLiaoDicsChangedEvent;
import com.evdarex.datacenter.event.MoLiaoMedalGottenEvent;
import com.evdarex.datacenter.event.QmdEvent;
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
import com.evdarex.datacenter.manager.MoLiaoConversationManager;
import com.evdarex.datacenter.notify.MoLiaoMQTTCharmLevelChangedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTInvitationRewardNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTLevelChangedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTMedalGottenNotify;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.evdarex.datacenter.proxy.AppProxy;
import com.evdarex.datacenter.proxy.UserInfoProxy;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.beans.CustomUnreadInfo;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns MQTT notifications, keyed by numeric type, into events on getEventBus(). It also fronts
 * the conversation manager and several HTTP APIs.
 */
public class MoLiaoRepository extends BaseRepository implements INotifyHandler {
    private static final String TAG;
    private boolean customConversationsChanged = false;
    /**
     * Holds the local self-user writes made while handling notifications, so that logout can
     * cancel them.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    public List<MoLiaoConversation> getCustomConversations() {
        return MoLiaoConversationManager.getInstance().getDaShanConversations();
    }

    public CustomUnreadInfo getDaShanConversationsUnreadCount() {
        List<MoLiaoConversation> customConversations = getCustomConversations();
        // A null or empty list returns the placeholder text with a count of 0.
        if (CollectionUtils.isEmpty(customConversations) || customConversations.size() == 0) {
            return new CustomUnreadInfo("暂无更多搭讪消息", 0);
        }
        // The counter is atomic because the parallel stream below adds from several threads. For
        // example, unread counts of 2, 0 and 3 give 5.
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
        // The preview comes from the first conversation in list order that has unread messages and
        // a last message. If none qualifies, the placeholder text is returned even when the total
        // is above zero.
        String desc = "暂无更多搭讪消息";
        for (MoLiaoConversation conversation : customConversations) {
            if (conversation.getUnreadNum() > 0) {
                V2TIMMessage lastMessage = conversation.getLastMessage();
                if (lastMessage == null) {
                    continue;
                }
                CharSequence brief = conversation.getBrief();

                // Square brackets are stripped from the brief because the preview text below wraps
                // it in brackets of its own.
                String briefStr = brief == null ? "" : brief + "";
                briefStr = briefStr.replace("[", "")
                        .replace("]", "");
                if (lastMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                    // Text messages show their raw text instead of the brief.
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

    public void markAllConversationReaded() {
        MoLiaoConversationManager.getInstance().markAllReaded();
    }

    public void markAllCustomConversationReaded() {
        MoLiaoConversationManager.getInstance().markCustomAllReaded();
    }

    public Single<Boolean> refreshConversations() {
        return MoLiaoConversationManager.getInstance().refreshAllConversations();
    }

    public Single<Boolean> getIsOpenGreet() {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api
                .getIsOpenGreet()
                .map(res -> Boolean.TRUE.equals(res.get("open")));
    }

    public Single<Boolean> deleteC2CConversation(long userId) {
        return MoLiaoConversationManager.getInstance().deleteConversationByUserId(userId);
    }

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
     * Copies the room gift notify into a VoiceRoomGiftSentEvent. The message id is always null
     * here.
     */
    private void handleSendGiftNotify(RoomSendGiftNotify notify, boolean groupGift) {
        com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean config = getConfigFromLocal();
        // The notify is dropped if the local config isn't loaded, or if the gift or the source
        // gift is unknown to it.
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
        // From handleNotify this is always false.
        data.setForceBigLottery(groupGift);
        VoiceRoomGiftSentEvent
                event =
                new VoiceRoomGiftSentEvent();
        event.setTime(notify.getTime());
        event.setType(notify.getType());
        event.setData(data);
        getEventBus().post(event);
    }

    @Override
    public void handleNotify(int type, MQTTEvent event) {
        Log.d(TAG, "handleNotify: type:" + type + "  data:" + event.getMessage());
        switch (type) {
            case 4000: {
                RoomSendGiftNotify roomSendGiftNotify = new Gson().fromJson(event.getMessage(), RoomSendGiftNotify.class);
                // When self info isn't cached locally, every gift is forwarded, including the
                // user's own.
                SelfInfo.Info info = SelfRepository.getInstance().getSelfInfoFromLocal();
                // skip gifts sent by self
                if (info == null || roomSendGiftNotify.getData().getSender().getUserId() != info.getUserId()) {
                    handleSendGiftNotify(roomSendGiftNotify, false);
                }
                break;
            }
            case 1001024: {
                // The banner event carries the current time in whole seconds.
                getEventBus().post(new BannerChangedEvent(System.currentTimeMillis() / 1000));
                break;
            }
            case 1001003: {
                MoLiaoMQTTLevelChangedNotify levelChangedNotify = new Gson().fromJson(event.getMessage(), MoLiaoMQTTLevelChangedNotify.class);
                TUser selfUserInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                if (selfUserInfo != null) {
                    selfUserInfo.setLevel(levelChangedNotify.getData().getLevel());
                    // The cached self user is written first and the level event is posted in
                    // doFinally, so subscribers read the stored level. The event is posted whether
                    // the write succeeds, fails, or is disposed on logout.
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
            case 1001004: {
                MoLiaoMQTTCharmLevelChangedNotify levelChangedNotify = new Gson().fromJson(event.getMessage(), MoLiaoMQTTCharmLevelChangedNotify.class);
                TUser selfUserInfo = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                if (selfUserInfo != null) {
                    selfUserInfo.setCharmLvl(levelChangedNotify.getData().getCharmLevel());
                    // Same order as the level case: store the charm level, then post the event in
                    // doFinally whatever the outcome.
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
            case 1001005:
                MoLiaoMQTTInvitationRewardNotify invitationRewardNotify = new Gson().fromJson(event.getMessage(), MoLiaoMQTTInvitationRewardNotify.class);
                getEventBus().post(invitationRewardNotify);
                break;
            case 1001006:
                MoLiaoMQTTMedalGottenNotify medalGottenNotify = new Gson().fromJson(event.getMessage(), MoLiaoMQTTMedalGottenNotify.class);
                com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean.MedalBean medal = getMedalConfigFromLocal().getMedalById(medalGottenNotify.getData().getId());
                // A medal id missing from the local medal config posts no event.
                if (medal != null) {
                    getEventBus().post(new MoLiaoMedalGottenEvent(medal));
                }
                break;
            case 2001017:
                onUserOnlineEvent(event);
                break;
            case 2001014:
                onDanmakuEvent(event);

                break;

            case 2001015:
                onAppUpdateEvent(event); // 更新检查

                break;

            case 2001016:
                onIntimacyChange(event); // 亲密度变化

                break;
        }
    }

    private void onIntimacyChange(MQTTEvent event) {

        com.alibaba.fastjson.JSONObject jsonObject = null;

        String message = event.getMessage();
        if (StringUtils.isEmpty(message)) {
            return;
        }
        // There is no catch here, so a malformed body or a missing "data" object throws out of
        // handleNotify. A missing "target" posts a null id.
        jsonObject = JSON.parseObject(message);
        Long target = jsonObject.getJSONObject("data").getLong("target");
        Log.d(TAG, "onIntimacyChange: " + target);
        getEventBus().post(new QmdEvent(target));
    }

    private void onAppUpdateEvent(MQTTEvent event) {

        getEventBus().post(
                new CheckUpdEvent(event.getMessage()));

    }

    private void onUserOnlineEvent(MQTTEvent event) {

        com.alibaba.fastjson.JSONObject jsonObject = null;

        String message = event.getMessage();
        if (StringUtils.isEmpty(message)) {
            return;
        }
        // Parse errors are swallowed here, and no UserOnlineEvent is posted.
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


    @Subscribe
    public void onAlwaysServiceOpenedChanged(AlwaysServiceOpenedChangedEvent event) {
        // Forwards the event unchanged through getEventBus().
        getEventBus().post(event);
    }

    public void onDanmakuEvent(MQTTEvent event) {
        int type = 0;
        try {
            type = new JSONObject(event.getMessage()).getInt("type");
        } catch (JSONException e) {
            Log.e("MAIN", "onMQTTTNotify exception", e);
            return;

        }
        if (type != 2001014) {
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
        // Forwards the event unchanged through getEventBus().
        getEventBus().post(event);
    }

    @Subscribe
    public void onMoLiaoConfigChangedEvent(MoLiaoConfigChangedEvent event) {
        // The first config, with no old one, never sets the new-gift flag. Only a change in
        // giftVersion does.
        if (event.getOldConfig() != null) {
            if (event.getOldConfig().getGiftVersion() != event.getNewConfig().getGiftVersion()) {
                AppProxy.getInstance().setNewGift(true);
            }
        }
        getEventBus().post(event);
    }

    @Subscribe
    public void onMoLiaoDicsChangedEvent(MoLiaoDicsChangedEvent event) {
        // Forwards the event unchanged through getEventBus().
        getEventBus().post(event);
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        // A disposed CompositeDisposable disposes anything added to it later, so after logout a
        // fresh one is needed for the next session's writes. An empty container is left as is.
        if (mDisposables.size() > 0) {
            mDisposables.dispose();
            mDisposables = new CompositeDisposable();
        }
    }

    /**
     * This flag is only stored here. Callers set and read it.
     */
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

    public Single<ResetPriceConfigBean> getUserPriceresttingConfig(long to){
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api
                .getUserPriceresttingConfig(to)
                .observeOn(AndroidSchedulers.mainThread())
                        .map(bean -> {
                            return bean;
                        });
    }

}
