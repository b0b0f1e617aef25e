package com.evdarex.datacenter.repository;

import android.text.TextUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.core.Optional;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.event.HeartbeatEvent;
import com.evdarex.datacenter.http.HttpConverter;
import com.evdarex.datacenter.http.HttpResponseBean;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.RecommendBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.BatchBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.CountBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.GiftBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.GreetingBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.HeartbeatBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.StatusBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.GeneralPriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.InfoBeanNew;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.MatchBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.VideoPriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.VoicePriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans.RatingBean;
import com.evdarex.datacenter.repository.beans.MoLiaoChatPriceSettingInfoBean;
import com.evdarex.datacenter.repository.beans.MoLiaoExtendUserBean;
import com.evdarex.datacenter.repository.beans.MoLiaoUserVideoInfoBean;
import com.evdarex.datacenter.utils.IDConverterUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repository for the hall recommendations, chat price settings and heartbeat requests of this
 * module.
 */
public class MoLiaoRepository extends BaseRepository implements INotifyHandler {

    /**
     * Loads one page of recommended users and enriches each with extend info, heartbeat
     * eligibility, voice and video. The result keeps the server's order.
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
        // A missing local user is treated as gender 0. The query asks for gender 1 when the own
        // gender is 0, and gender 0 otherwise.
        int gender = user == null ? 0 : user.getGender();
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api
                .recommend(gender == 0 ? 1 : 0, isCertified, minAge, maxAge, province, city, pageNo, pageSize, isRealPerson)
                .flatMap(bean -> {
                    // Returns early so the four follow-up requests are never made with an empty
                    // uid list.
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
                                // Only uids returned by the status call are marked as able to
                                // receive a heartbeat.
                                Set<Long> heartbeatableUids = new HashSet<>(statusBean.getUsers());
                                // If the voice response repeats a uid, the later entry wins.
                                Map<Long, InfoBean.UserBean> voiceMap = new HashMap<>(voiceBean.getUsers().length);
                                for (InfoBean.UserBean item : voiceBean.getUsers()) {
                                    voiceMap.put(item.getUserId(), item);
                                }
                                Map<Long, MoLiaoUserVideoInfoBean.ItemBean.VideoBean> videoMap = new HashMap<>();
                                for (MoLiaoUserVideoInfoBean.ItemBean item : videoBean.getItems()) {
                                    // Entries without a video are skipped, so their lookup gives
                                    // null just like uids that are absent.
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
                                    // Relies on the extend list having the same order and length
                                    // as uids. A shorter list throws IndexOutOfBoundsException.
                                    extendItem.setExtend(extendInfos.get(i));
                                    extendItem.setImId(IDConverterUtil.getIMIdByUserId(itemUid));
                                    extendItem.setIsNewComer(item.getIsNewcomer());
                                    extendItem.setCanHeartbeat(heartbeatableUids.contains(itemUid));

                                    InfoBean.UserBean voiceItem = voiceMap.get(itemUid);
                                    // An empty url counts as having no voice.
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

    public Single<com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.InfoBean> getUserChatSettingInfo(Long uid) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.userInfo(uid);
    }

    @Deprecated
    public Single<InfoBeanNew> getChatSettingInfoNew() {
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.infoNew();
    }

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
     * Builds the general chat price choices from the freshly fetched self profile, the chat config
     * and the user's rating.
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
                    // An empty prices list returns no items. Only the general variant also sets
                    // tactics to 0. The voice and video variants leave it unset.
                    if (configBean.getPrices().isEmpty()) {
                        MoLiaoChatPriceSettingInfoBean info = new MoLiaoChatPriceSettingInfoBean();
                        info.setItems(Collections.emptyList());
                        info.setTactics(0);
                        return info;
                    }
                    com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean usePriceBean = null;
                    for (int i = 0, size = configBean.getPrices().size(); i < size; i++) {
                        com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean priceBean
                                = configBean.getPrices().get(i);
                        // Tactics 0 matches by charm level. Every other value, including 2,
                        // matches by rating. The first matching level wins. With no match,
                        // usePriceBean stays null and the user gets no choosable prices.
                        if (configBean.getTactics() == 0) {
                            if (priceBean.getLevel() == user.getCharmLvl()) {
                                // 魅力策略,选择自己的魅力等级
                                usePriceBean = priceBean;
                                break;
                            }
                        } else {
                            // Rating levels are stored as the rating plus 100000. For example,
                            // rating 3 matches level 100003, which getSetting later shows as "A".
                            if (priceBean.getLevel() == (ratingBean.getRating() + 100000)) {
                                // 个人评级
                                usePriceBean = priceBean;
                                break;
                            }
                        }
                    }
                    List<MoLiaoChatPriceSettingInfoBean.ItemBean> items = getSetting(configBean, usePriceBean, ratingBean, 0);
                    MoLiaoChatPriceSettingInfoBean info = new MoLiaoChatPriceSettingInfoBean();
                    info.setItems(items);
                    info.setTactics(configBean.getTactics());
                    return info;
                });
    }

    /**
     * Same as the general variant but for voice prices. Tactics is not set on the result.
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
                        if (configBean.getTactics() == 0) {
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
     * Same as the general variant but for video prices. Tactics is not set on the result.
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
                        if (configBean.getTactics() == 0) {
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
     * Type 0 is general, 1 is voice and 2 is video. Any other type returns an empty list. The
     * user's own level prices come first, then the remaining prices from the full list, each
     * labelled with the level that unlocks it.
     */
    private List<MoLiaoChatPriceSettingInfoBean.ItemBean> getSetting(com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean configBean,
                                                                     com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean usePriceBean,
                                                                     RatingBean ratingBean,
                                                                     int type) {
        List<com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean> priceBeanList = configBean.getPrices();
        List<Long> allPrice = new ArrayList<>();
        if (type == 0) {
            // The last level's list is the full price list for this type. An empty prices list
            // would throw here, which is why each caller returns early on empty prices.
            allPrice = priceBeanList.get(priceBeanList.size() - 1).getGeneral();
        } else if (type == 1) {
            allPrice = priceBeanList.get(priceBeanList.size() - 1).getVoice();
        } else if (type == 2) {
            allPrice = priceBeanList.get(priceBeanList.size() - 1).getVideo();
        } else {
            return new ArrayList<>();
        }

        // Stays empty when no level matched, so only unchoosable prices are returned.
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

        // The capacity is only a sizing hint and does not limit the list.
        List<MoLiaoChatPriceSettingInfoBean.ItemBean> items = new ArrayList<>(configBean.getPrices().get(configBean.getPrices().size() - 1).getVoice().size());
        for (long item :
                selfLevelPrice) {
            MoLiaoChatPriceSettingInfoBean.ItemBean itemBean = new MoLiaoChatPriceSettingInfoBean.ItemBean();
            itemBean.setValue(item);
            if (usePriceBean == null) {
                itemBean.setChoosable(false);
            } else {
                itemBean.setChoosable(true);
            }
            // A price of 0 is shown as free. Otherwise the amount is formatted into the price
            // string.
            itemBean.setDesc(item == 0 ? Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_free) : I18nUtil.formatString(Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_price), item));
            items.add(itemBean);
        }

        List<Long> itemAllPrice = new ArrayList<>(allPrice);
        // removeAll drops every copy of a value already offered at the user's own level, so no
        // price is listed twice. With all prices [0, 10, 20, 30] and own prices [0, 10], only [20,
        // 30] are added here.
        itemAllPrice.removeAll(selfLevelPrice);

        if (!itemAllPrice.isEmpty()) {
            for (long item :
                    itemAllPrice) {
                MoLiaoChatPriceSettingInfoBean.ItemBean itemBean = new MoLiaoChatPriceSettingInfoBean.ItemBean();
                itemBean.setValue(item);
                // Set again inside the level scan, so this value only holds until a matching level
                // is found.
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

                // Levels are scanned in list order. The first level whose list contains the price
                // decides the label and unlocking level.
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
                    itemBean.setTc(configBean.getTactics().equals(2));
                    if (configBean.getTactics().equals(0)) {
                        // 魅力策略
                        itemBean.setRatting(false);
                        itemBean.setDesc(I18nUtil.formatString(Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_price_unchoosable),
                                priceDesc, priceBean.getLevel()));
                    } else {
                        // 个人评级
                        itemBean.setRatting(true);
                        String level;
                        // Any level not listed here, including a rating that has no offset match,
                        // is labelled "C".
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
                        if (itemBean.getTc() != null && itemBean.getTc()) {
                            itemBean.setDesc(priceDesc);
                        } else {
                            itemBean.setDesc(priceDesc + I18nUtil.formatString(
                                    Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_rating_price_unchoosable), level));
                        }
                    }
                    // Prices outside the user's own level are shown but can never be picked,
                    // whatever was set above.
                    itemBean.setChoosable(false);
                    break;
                }
                // This loop always finds a level, because allPrice came from the last level, which
                // is itself in the list. So every remaining price ends up labelled and
                // unchoosable.
                items.add(itemBean);
            }
        }
        return items;
    }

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
     * Sends a heartbeat to userId, unless the local unread-message limit has been reached.
     */
    public Single<HeartbeatBean> heartbeat(long userId) {
        TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean config = getConfigFromLocal();
        // The limit applies only when the local user has gender 0 and the configured count is
        // above 0, so 0 disables it. With a limit of 5, reaching 5 unread messages blocks the
        // request before any network call.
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
                        // The global handler is notified with the same code the exception carries,
                        // so it runs even if the caller ignores the error.
                        HttpConverter.handleGlobalFailedEvent(-102, null);
                        throw new ApiException(-102, HttpResponseBean.getCodeMessage(-102));
                    });
        } else {
            return com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api
                    .heartbeat(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(bean -> {
                        getEventBus().post(new HeartbeatEvent(userId));
                        return bean;
                    });
        }
    }

    public Single<Optional<GiftBean>> heartbeatGift(long userId, long giftId) {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.Api.gift(userId, giftId);
    }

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
}
