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

/**
 * Singleton that passes app and user settings through to AppProxy and UserSettingInfoProxy, wraps
 * hall and user requests, and republishes events from proxies and managers on its own event bus so
 * screens can subscribe in one place.
 */
public class MoLiaoRepository extends BaseRepository implements INotifyHandler {
    private static final String TAG = "MoLiaoRepository";
    private static volatile MoLiaoRepository sInstance;
    private boolean mIsShowMessageReward = false;
    private CompositeDisposable mDisposables = new CompositeDisposable();
    private boolean customConversationsChanged = false;
    /**
     * Registers on several event buses and with VerifyRepository for notifications, then relays
     * task manager callbacks onto this repository's bus. Calling
     * MoLiaoQuickWordsProxy.getInstance() here creates that proxy whenever the repository is
     * built.
     */
    private MoLiaoRepository() {
        MoLiaoQuickWordsProxy.getInstance();
        AppProxy.getInstance().getEventBus().register(this);
        MoLiaoConfigProxy.getInstance().getEventBus().register(this);
        MoLiaoDicsProxy.getInstance().getEventBus().register(this);
        // Each visitor count change from VisitorProxy is republished as a
        // NewVisitorNumChangedEvent on this repository's bus.
        VisitorProxy.getInstance().setListener((visitorProxy, newVisitorNum) ->
                getEventBus().post(new NewVisitorNumChangedEvent(newVisitorNum)));
        VerifyRepository.getInstance().addNotifyHandler(this);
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
                // Unlike the other callbacks, the completion info is posted as it is, not wrapped.
                // Subscribers must listen for MoLiaoTaskCompleteInfo itself.
                getEventBus().post(moLiaoTaskCompleteInfo);
            }
        });
        VerifyRepository.getInstance().getEventBus().register(this);
    }
    /**
     * Uses double-checked locking on a volatile field, so construction and the conversation
     * listener setup happen once. The listener is set after sInstance is assigned, so its
     * callbacks can use sInstance without a null check.
     */
    public static MoLiaoRepository getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoRepository.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoRepository();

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

    void setIsShowMessageReward(boolean is_show) {
        mIsShowMessageReward = is_show;
    }

    public void setAlwaysServiceOpened(boolean opened) {
        AppProxy.getInstance().setAlwaysServiceOpened(opened);
    }

    public boolean isAlwaysServiceOpened() {
        return AppProxy.getInstance().isAlwaysServiceOpened();
    }

    public boolean isNewGiftNotView() {
        return AppProxy.getInstance().isNewGift();
    }

    /**
     * Clears the flag that isNewGiftNotView reports, so it returns false from then on.
     */
    public void setNewGiftViewed() {
        AppProxy.getInstance().setNewGift(false);
    }

    /**
     * Works as a read-once flag. It returns true at most once after setIsShowMessageReward(true),
     * because reading it clears it.
     */
    public boolean isIsShowMessageReward() {
        if (mIsShowMessageReward) {
            mIsShowMessageReward = false;
            return true;
        }
        return false;
    }

    /**
     * Shows the tip unless the stored suppression time falls on the same day as the current server
     * time. The server time is compared, not the device clock.
     */
    public boolean shouldShowVideoCallRefuseTip() {
        return !TimeUtil.isSameDay(CommonRepository.getInstance().getServerTime(), UserSettingInfoProxy.getInstance().getLastNotShowVideoCallRefuseTime());
    }

    /**
     * Storing the current server time hides the tip for the rest of that day only, as checked by
     * shouldShowVideoCallRefuseTip.
     */
    public void setTodayNotShowVideoCallRefuseTip() {
        UserSettingInfoProxy.getInstance().setLastNotShowVideoCallRefuseTime(CommonRepository.getInstance().getServerTime());
    }

    /**
     * Uses the same same-day rule as the video call tip, but with its own stored time.
     */
    public boolean shouldShowVipIntro() {
        return !TimeUtil.isSameDay(CommonRepository.getInstance().getServerTime(), UserSettingInfoProxy.getInstance().getLastNotShowVIPIntroTime());
    }

    /**
     * Hides the VIP intro until the server time reaches a different day.
     */
    public void setTodayNotShowVIPIntro() {
        UserSettingInfoProxy.getInstance().setLastNotShowVIPIntroTime(CommonRepository.getInstance().getServerTime());
    }

    public boolean isIntimacyGuideShowed() {
        return UserSettingInfoProxy.getInstance().isIntimacyGuideShowed();
    }

    public void setIntimacyGuideShowed() {
        UserSettingInfoProxy.getInstance().setIntimacyGuideShowed(true);
    }

    /**
     * Sends the account close request first, and logout starts only after it succeeds. If the
     * close request errors, logout is not attempted and the error is passed on.
     */
    public Single<Boolean> close() {
        return Api.close()
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(optional -> VerifyRepository.getInstance().logout());
    }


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

    public MoLiaoUserTagsBean loadUserTags() {
        return MoLiaoUserTagsProxy.getInstance().getData();
    }

    public String getUserTagColor(String tag) {
        return MoLiaoUserTagsProxy.getInstance().getTagColor(tag);
    }

    public Single<TypeBean> getUserType(List<Long> userIds) {
        return com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.Api.type(userIds);
    }

    /**
     * Combines the room and hall configs so each owned item can be labelled as a hammer or a gift.
     * Hammer ids are collected first, then gift ids. If neither config lists anything, the count
     * request is skipped and the result is an empty list.
     */
    public Single<List<MoLiaoBagItemBean>> getBagItems() {
        return Single
                .zip(
                        VoiceRepository.getInstance().getRoomConfigPreferLocal(),
                        VoiceRepository.getInstance().getConfigPreferLocal(),
                        (roomConfig, moLiaoConfig) -> new Object[]{roomConfig, moLiaoConfig}
                )
                .flatMap(configs -> {
                    // The Object array has fixed positions: 0 is the room config, 1 the hall
                    // config and 2 the item counts. The casts here and in the next step rely on
                    // that order.
                    com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean roomConfigBean = (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean) configs[0];
                    com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean moLiaoConfigBean = (com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean) configs[1];

                    // Capacity is the hammer count plus the gift count. For example, 3 hammers and
                    // 5 gifts give room for 8 ids.
                    List<Long> itemIds = new ArrayList<>(roomConfigBean.getHammers().length + moLiaoConfigBean.getGifts().length);

                    for (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean.HammerBean item : roomConfigBean.getHammers()) {
                        itemIds.add(item.getId());
                    }

                    for (com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean item : moLiaoConfigBean.getGifts()) {
                        itemIds.add(item.getGiftId());
                    }

                    if (itemIds.size() == 0) {
                        return Single.just(new Object[]{roomConfigBean, moLiaoConfigBean, new ArrayList<>()});
                    }
                    return com.evdarex.datacenter.http.modules.base.user.bags.Api.getItemsNum(itemIds)
                            .map(bean -> new Object[]{roomConfigBean, moLiaoConfigBean, Arrays.asList(bean.getItems())});
                })
                .map(objects -> {
                    com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean roomConfigBean = (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean) objects[0];
                    com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean moLiaoConfigBean = (com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean) objects[1];
                    List<ItemsNumBean.ItemNumBean> itemsNumList = (List<ItemsNumBean.ItemNumBean>) objects[2];

                    Map<Long, com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean.HammerBean> hammerConfigMap = new HashMap<>(roomConfigBean.getHammers().length);
                    for (com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean.HammerBean hammerBean : roomConfigBean.getHammers()) {
                        hammerConfigMap.put(hammerBean.getId(), hammerBean);
                    }
                    List<MoLiaoBagItemBean> bagItems = new ArrayList<>();
                    for (ItemsNumBean.ItemNumBean itemBean : itemsNumList) {
                        // Items with a count of zero or below are left out and never become bag
                        // entries.
                        if (itemBean.getNum() <= 0) {
                            continue;
                        }
                        MoLiaoBagItemBean item = new MoLiaoBagItemBean();
                        item.setNum(itemBean.getNum());
                        // An id found among the hammers is treated as a hammer even if a gift has
                        // the same id. The gift lookup runs only when no hammer matches.
                        com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean.HammerBean hammerBean = hammerConfigMap.get(itemBean.getId());
                        if (hammerBean == null) {
                            com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean giftBean = moLiaoConfigBean.getGiftById(itemBean.getId());
                            if (giftBean == null) {
                                // An id that matches neither config is reported through
                                // debugThrow. If that call returns, the item is skipped and the
                                // rest of the bag still loads.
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
     * Both checks run when the method is called, not when the Single is subscribed. A gift missing
     * from the local config, or a type 2 gift with a count other than 1, throws an Error at the
     * call site and never reaches the returned Single's error path.
     */
    public Single<GiftShopBean> giftShop(long userId, long giftId, int num, int priceType) {
        com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean giftBean = getConfigFromLocal()
                .getGiftById(giftId);
        if (giftBean == null) {
            throw new Error(Utils.getApp().getString(R.string.datacenter_parse_gift_config_failed));
        }
        if (giftBean.getType() == 2 && num != 1) {
            throw new Error(Utils.getApp().getString(R.string.datacenter_gift_send_error_num));
        }
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api.giftShop(userId, giftId, num, priceType)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(giftShopBean -> UserRepository.getInstance().getUserInfoPreferLocal(userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(user -> {
                            // The local send-gift notification is built only when the own user is
                            // cached locally. Without it the purchase still completes and the
                            // response is returned unchanged.
                            TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                            if (self != null) {
                                RoomSendGiftNotify roomSendGiftNotify = new RoomSendGiftNotify();
                                roomSendGiftNotify.setType(4000);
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
                                // Only type 2 gifts keep the requested giftId as the source gift.
                                // The gift id in the notification always comes from the server
                                // response.
                                if (giftBean.getType() == 2) {
                                    GiftBaseInfo srcGift = new GiftBaseInfo();
                                    srcGift.setId(giftId);
                                    data.setSrcGift(srcGift);
                                }
                                roomSendGiftNotify.setData(data);
                                handleSendGiftNotify(roomSendGiftNotify, false);
                            }
                            return giftShopBean;
                        })
                );
    }

    /**
     * Follows the same rules as giftShop but uses the bag endpoint. The config and count checks
     * throw synchronously before any request is built.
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
                                roomSendGiftNotify.setType(4000);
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
                    // When there is no recent charge, the result is an empty Optional rather than
                    // an error. Only the first item is used. If its id is not among the room
                    // hammers, the Single fails with ApiException code 1.
                    if (hammerBean.getItems().length == 0) {
                        return Optional.empty();
                    }
                    boolean findHammerType = false;
                    MoLiaoRecentChargeHammerBean moLiaoRecentChargeHammerBean = new MoLiaoRecentChargeHammerBean();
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
     * Returns true only while AppProxy has not yet recorded the tip as shown. The flag is set
     * before returning, so every later call returns false.
     */
    public boolean shouldShowUploadPhotoTip() {
        boolean showed = AppProxy.getInstance().isUploadPhotoTipShowed();
        if (!showed) {
            AppProxy.getInstance().setUploadPhotoTipShowed(true);
        }
        return !showed;
    }

    /**
     * A null body is sent as an empty form string. The response goes through
     * HttpErrorCheckConverter before the body is emitted as a String.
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
     * A null body is sent as an empty JSON string. Responses are handled the same way as in
     * postFormString.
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


}
