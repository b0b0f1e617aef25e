package com.evdarex.datacenter.repository;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.upload.IUploader;
import com.evdarex.centralhub.services.upload.UploadInfoBean;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.db.entity.TUser;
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
import com.evdarex.datacenter.proxy.MoLiaoConfigProxy;
import com.evdarex.datacenter.proxy.MoLiaoDicsProxy;
import com.evdarex.datacenter.proxy.MoLiaoFamilyLevelConfigProxy;
import com.evdarex.datacenter.proxy.MoLiaoIntimacyLevelConfigProxy;
import com.evdarex.datacenter.proxy.MoLiaoMedalConfigProxy;
import com.evdarex.datacenter.proxy.MoLiaoStickerProxy;
import com.evdarex.datacenter.repository.beans.MoLiaoExtendUserBean;
import com.evdarex.datacenter.repository.beans.MoLiaoUserVideoInfoBean;
import com.evdarex.datacenter.utils.IDConverterUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoLiaoRepository extends BaseRepository implements INotifyHandler {

    /**
     * With no images, the upload step is skipped and null is sent as the image list. Otherwise all
     * images are uploaded first and the feedback request is sent only after the upload succeeds,
     * with the uploaded results. An upload failure fails the whole Single.
     */
    public Single<Optional<FeedbackBean>> feedback(int type, String content, List<UploadInfoBean> images, String contact) {
        if (images == null || images.isEmpty()) {
            return com.evdarex.datacenter.http.modules.business.moliao.user.common.Api.feedback(type, content, null, contact);
        } else {
            // observeOn makes the feedback request start on the main thread once the upload
            // completes.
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

    public com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean getConfigFromLocal() {
        return MoLiaoConfigProxy.getInstance().getData();
    }

    /**
     * On success the server result is written to the local cache before it is emitted. Later calls
     * to getConfigPreferLocal then return it without a network call.
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean> getConfigFromServer() {
        // This chain has no observeOn, so setData runs on whatever thread the Api emits on. The
        // chat setting, medal, intimacy, family and sticker loaders below switch to the main
        // thread first.
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api.config()
                .map(configBean -> {
                    MoLiaoConfigProxy.getInstance().setData(configBean);
                    return configBean;
                });
    }

    /**
     * The server is asked only when nothing is cached. A cached value is returned as is, with no
     * freshness check, until getConfigFromServer overwrites it.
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
     * Caches the dictionaries before emitting them. getDicsPreferLocal depends on this to skip the
     * network.
     */
    public Single<DicsBean> getDicsFromServer() {
        return com.evdarex.datacenter.http.modules.business.moliao.base.common.Api.dics()
                .map(dicsBean -> {
                    MoLiaoDicsProxy.getInstance().setDics(dicsBean);
                    return dicsBean;
                });
    }

    /**
     * Fetches from the server only when the local dictionaries are null. A cached value is never
     * refreshed here.
     */
    public Single<DicsBean> getDicsPreferLocal() {
        DicsBean dicsBean = getDicsFromLocal();
        return dicsBean == null
                ? getDicsFromServer()
                : Single.just(dicsBean);
    }

    @Nullable
    private com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean getChatSettingConfigFromLocal() {
        return MoLiaoChatSettingConfigProxy.getInstance().getData();
    }

    @NonNull
    private Single<com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean> getChatSettingConfigFromServer() {
        // observeOn comes before map, so the proxy's setData always runs on the main thread.
        return com.evdarex.datacenter.http.modules.business.moliao.im.setting.Api.config()
                .observeOn(AndroidSchedulers.mainThread())
                .map(configBean -> {
                    MoLiaoChatSettingConfigProxy.getInstance().setData(configBean);
                    return configBean;
                });
    }

    /**
     * The server is asked only when no chat setting config is cached. A fetched result is cached
     * by getChatSettingConfigFromServer.
     */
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
        // The medal config is cached on the main thread before it is emitted.
        return com.evdarex.datacenter.http.modules.business.moliao.user.medal.Api.config()
                .observeOn(AndroidSchedulers.mainThread())
                .map(configBean -> {
                    MoLiaoMedalConfigProxy.getInstance().setData(configBean);
                    return configBean;
                });
    }

    /**
     * A cached medal config wins. The server is asked only when the cache is null.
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
        // The intimacy level config is cached on the main thread before it is emitted.
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.levelConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .map(configBean -> {
                    MoLiaoIntimacyLevelConfigProxy.getInstance().setData(configBean);
                    return configBean;
                });
    }

    /**
     * A cached intimacy level config wins. The server is asked only when the cache is null.
     */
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

    @NonNull
    public Single<com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean> getFamilyLevelConfigFromServer() {
        // The family level config is cached on the main thread before it is emitted.
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.levelConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .map(configBean -> {
                    MoLiaoFamilyLevelConfigProxy.getInstance().setData(configBean);
                    return configBean;
                });
    }

    /**
     * A cached family level config wins. The server is asked only when the cache is null.
     */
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
        // The sticker sets are cached on the main thread before they are emitted. resolveSticker
        // reads from that same cache.
        return com.evdarex.datacenter.http.modules.business.moliao.im.common.Api.stickers()
                .observeOn(AndroidSchedulers.mainThread())
                .map(stickersBean -> {
                    MoLiaoStickerProxy.getInstance().setData(stickersBean);
                    return stickersBean;
                });
    }

    /**
     * Cached sticker sets win. The server is asked only when the cache is null.
     */
    @NonNull
    public Single<StickersBean> getStickerSetsPreferLocal() {
        StickersBean bean = getStickerSetsFromLocal();
        return bean == null
                ? getStickerSetsFromServer()
                : Single.just(bean);
    }

    /**
     * Looks up the sticker only in the locally cached sticker sets, with no network call.
     */
    @Nullable
    public StickersBean.PacketBean.StickerBean resolveSticker(long stickerSetId, long stickerId) {
        return MoLiaoStickerProxy.getInstance().resolveSticker(stickerSetId, stickerId);
    }

    /**
     * Loads one page of nearby users and adds, for each one, extended info, heartbeat eligibility,
     * voice intro and video info. The list keeps the server's order. If any of the four extra
     * lookups fails, the whole Single fails and no partial list is emitted.
     */
    public Single<List<MoLiaoExtendUserBean>> getNearbyUsers(Boolean isCertified, Integer minAge, Integer maxAge, String province, String city, int pageNo, int pageSize, Boolean isRealPerson) {
        TUser selfTUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // With no locally cached self user, the gender is taken as 0, so the query asks for gender
        // 1.
        int selfGender = selfTUser == null ? 0 : selfTUser.getGender();
        // query users of the other gender
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api
                .nearby(selfGender == 0 ? 1 : 0, isCertified, minAge, maxAge, province, city, pageNo, pageSize, isRealPerson)
                .flatMap(resultBean -> {
                    // An empty page returns at once, so the four batch lookups are never sent with
                    // an empty uid list.
                    if (resultBean.getUsers().length == 0) {
                        return Single.just(new ArrayList<>());
                    }
                    // The uids are collected in server order. extendInfos.get(i) further down
                    // depends on this order, so the loop must not filter or reorder them.
                    List<Long> uids = new ArrayList<>(resultBean.getUsers().length);
                    for (NearbyBean.UserBean item : resultBean.getUsers()) {
                        uids.add(item.getUser().getUserId());
                    }
                    // The combiner packs the results into an Object[] in a fixed order: 0 extend
                    // infos, 1 heartbeat status, 2 voice info, 3 video info. The casts in map read
                    // them back by the same indexes, so both places must change together.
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
                        // If a uid appears twice in the voice response, the later entry replaces
                        // the earlier one.
                        Map<Long, InfoBean.UserBean> userVoiceItemMap = new HashMap<>(infoBean.getUsers().length);
                        for (InfoBean.UserBean item : infoBean.getUsers()) {
                            userVoiceItemMap.put(item.getUserId(), item);
                        }
                        Map<Long, MoLiaoUserVideoInfoBean.ItemBean.VideoBean> videoInfoMap = new HashMap<>();
                        // Items without a video are left out of the map, so videoInfoMap.get(uid)
                        // returns null for them, the same as for users the response omits.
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
                            // This is a positional lookup. It assumes the extend info list has the
                            // same length and order as uids, and an entry may be null. A shorter
                            // list throws IndexOutOfBoundsException here.
                            item.setExtend(extendInfos.get(i));
                            item.setImId(IDConverterUtil.getIMIdByUserId(uid));
                            item.setIsNewComer(originItem.getIsNewcomer());
                            // A user can heartbeat only if the status response lists their uid.
                            item.setCanHeartbeat(heartbeatUids.contains(uid));
                            InfoBean.UserBean voiceItem = userVoiceItemMap.get(uid);
                            // A voice entry with an empty URL counts as no voice. The field is set
                            // to null explicitly, never to a bean with a blank URL.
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
     * Same pipeline as getNearbyUsers, using the newcomer endpoint. The index alignment between
     * uids and extendInfos holds here too.
     */
    public Single<List<MoLiaoExtendUserBean>> getNewComerUsers(Boolean isCertified, Integer minAge, Integer maxAge, String province, String city, int pageNo, int pageSize, Boolean isRealPerson) {
        TUser selfTUser = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        int selfGender = selfTUser == null ? 0 : selfTUser.getGender();
        // query users of the other gender
        return com.evdarex.datacenter.http.modules.business.moliao.hall.common.Api
                .newComer(selfGender == 0 ? 1 : 0, isCertified, minAge, maxAge, province, city, pageNo, pageSize, isRealPerson)
                .flatMap(resultBean -> {
                    // An empty page returns at once, so the four batch lookups are never sent with
                    // an empty uid list.
                    if (resultBean.getUsers().length == 0) {
                        return Single.just(new ArrayList<>());
                    }
                    List<Long> uids = new ArrayList<>(resultBean.getUsers().length);
                    for (NewComerBean.UserBean item : resultBean.getUsers()) {
                        uids.add(item.getUser().getUserId());
                    }
                    // The Object[] order (0 extend, 1 status, 2 voice, 3 video) must match the
                    // casts in the map below.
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
                            // Positional lookup. It relies on extendInfos matching uids in length
                            // and order.
                            item.setExtend(extendInfos.get(i));
                            item.setImId(IDConverterUtil.getIMIdByUserId(uid));
                            // Every user on this list is marked as a newcomer, whatever the
                            // response item says. The nearby list copies the server flag instead.
                            item.setIsNewComer(true);
                            item.setCanHeartbeat(heartbeatUids.contains(uid));
                            InfoBean.UserBean voiceItem = userVoiceItemMap.get(uid);
                            // An empty voice URL is treated as no voice, and the field is set to
                            // null.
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

}
