package com.evdarex.datacenter.repository;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.upload.IUploader;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.db.entity.TUser;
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
import com.evdarex.datacenter.proxy.MoLiaoQuickWordsProxy;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.proxy.UserSettingInfoProxy;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyDetailBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoIntimacyRankListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoQuickWordsListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoUserVideoInfoBean;
import com.evdarex.datacenter.repository.beans.UploadInfoImageBean;
import com.evdarex.datacenter.repository.beans.UploadInfoVideoBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repository for the MoLiao features: intimacy ranking, quick words, short videos, world chat and
 * families. Results that later feed user lookups or event posts are moved to the Android main
 * thread first.
 */
public class MoLiaoRepository extends BaseRepository implements INotifyHandler{

    public Single<MoLiaoIntimacyRankListBean> intimacyRankList(int type){
        // observeOn comes before flatMap, so building the ranking, the user lookup call and any
        // later step run on the main thread.
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.rankList(type).observeOn(AndroidSchedulers.mainThread()).flatMap(vBean ->{
            // An empty ranking returns at once, so no user lookup is made with an empty id list.
            if (vBean.getUsers().isEmpty()){
                MoLiaoIntimacyRankListBean bean = new MoLiaoIntimacyRankListBean();
                bean.setItems(Collections.emptyList());
                return Single.just(bean);
            }
            // One user can appear in several pairs, so the ids are collected in a set and each
            // user is fetched once.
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
                            // Rank is 1-based and follows the server's list order. The first pair
                            // gets rank 1.
                            itemBean.setRank(i+1);
                            // Either user can be null if the lookup returned no entry for that id.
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
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        if (self == null){
            return false;
        }
        // The word pool depends only on whether the own gender is 0. The other quick-word methods
        // use the same test.
        boolean opposite =  self.getGender() == 0;
        return MoLiaoQuickWordsProxy.getInstance().containShortWords(opposite);
    }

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
                    // The own user is read again here, after the request completes. If it is gone
                    // by then, no words are returned.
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

    public Single<MoLiaoQuickWordsListBean> getQuickWords(int count){
        if (!isQuickWordsOpen()){
            MoLiaoQuickWordsListBean bean = new MoLiaoQuickWordsListBean();
            bean.setWords(Collections.emptyList());
            return Single.just(bean);
        }
        List<String> customWordsList = UserSettingInfoProxy.getInstance().getCustomQuickWords();
        // Custom words are placed first and random words fill the rest. For example, count 5 with
        // 2 custom words asks for 3 random ones. With count 2 and 4 custom words, otherCount is -2
        // and only the first 2 custom words are used.
        int otherCount = count - customWordsList.size();
        List<MoLiaoQuickWordsListBean.ItemBean> itemBeanList = new ArrayList<>(count);
        if (otherCount <= 0){
            // When otherCount is 0 or less, the custom list holds at least count entries, so
            // get(i) stays in bounds. A negative count yields an empty list.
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
            // Without a local own user, only the custom words are returned, which may be fewer
            // than count.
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

    public Single<MoLiaoUserVideoInfoBean> getUserVideoInfo(List<Long> uidList){
        // The result keeps the order and length of uidList, including any duplicates. A uid with
        // no video on the server still gets an item, with its video left null.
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
     * The file is uploaded first and the returned URL is then registered with its duration. The
     * listener only sees progress for the file upload.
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

    /**
     * Gifts go to every uid in the list, giftNum each, as passed to the server.
     */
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
        // The portrait is uploaded without a progress listener, and the family is created only
        // after the upload succeeds.
        return CentralHub.getService(IUploader.class)
                .upload(infoImageBean,null)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(url -> com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.create(name,url))
                .map(bean -> {
                    // Runs only when creation succeeded, so the stored family id is never set on
                    // failure.
                    SelfInfoProxy.getInstance().setFamilyId(bean.getId());//更新自身家族id
                    return bean;
                });
    }

    public Single<MoLiaoFamilyDetailBean> getFamilyDetail(long familyId){
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.detail(familyId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(vBean -> {
                    // Name and portrait are broadcast before the member lookup. Listeners are
                    // updated even if that lookup later fails.
                    com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean.FamilyBean familyBean = new com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean.FamilyBean();
                    familyBean.setId(vBean.getId());
                    familyBean.setName(vBean.getName());
                    familyBean.setPortrait(vBean.getPortrait());
                    getEventBus().post(new MoLiaoFamilyInfoChangedEvent(Collections.singletonList(familyBean)));

                    // The owner is added separately because it may not be in the member list. The
                    // capacity of +1 covers the owner.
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
                                    // The user is null if the lookup returned no entry for that
                                    // id.
                                    member.setUser(userMap.get(memberBean.getUserId()));
                                    member.setRole(memberBean.getRole());
                                    memberBeans.add(member);
                                }

                                MoLiaoFamilyDetailBean.LevelBean levelBean = new MoLiaoFamilyDetailBean.LevelBean();
                                levelBean.setTotalExp(vBean.getExp());
                                // Levels are read as ascending by exp. exp and nextExp are
                                // progress inside the current level. For example, with levels at
                                // 0, 100 and 300 and a total of 150, the loop stops at index 2.
                                // That gives exp 50, nextExp 200, the level of index 1 and the
                                // next level of index 2.
                                com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean configBean = getFamilyLevelConfigFromLocal();
                                // With fewer than two configured levels, only totalExp is set and
                                // the level fields keep their defaults.
                                if (configBean.getLevels().size() > 1){
                                    com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean.LevelBean last = configBean.getLevels().get(configBean.getLevels().size()-1);
                                    // Strictly greater: a total exactly equal to the last level's
                                    // exp already counts as the maximum level.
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
                                        // At the maximum level, exp and nextExp are both the width
                                        // of the last step, so progress reads full. In the example
                                        // above, any total of 300 or more gives 200 of 200. level
                                        // and nextLevel are both the last level.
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
     * With an image, the image is uploaded first and base info is always fetched again afterwards.
     * Every family returned is broadcast. Without an image, base info is fetched again only when
     * name is non-null, and only the first family is broadcast.
     */
    public Single<Optional<SettingBean>> familySetting(long familyId, String name, UploadInfoImageBean infoImageBean, String desc, String notice, Boolean isPublic, Boolean isShutUpVisitor, Boolean isFreeJoin){
        if (infoImageBean != null){
            return CentralHub.getService(IUploader.class)
                    .upload(infoImageBean,null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(url -> com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.setting(familyId,name,url,desc,notice,isPublic,isShutUpVisitor,isFreeJoin))
                    .flatMap(optional -> {
                        // Base info is fetched from the server instead of built from the
                        // arguments, so listeners get the stored name and portrait URL.
                        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.baseInfo(Collections.singletonList(familyId))
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(bean -> {
                                    if (!bean.getFamilies().isEmpty()){
                                        getEventBus().post(new MoLiaoFamilyInfoChangedEvent(bean.getFamilies()));
                                    }
                                    // The setting result is passed on unchanged. The refresh only
                                    // adds the event.
                                    return optional;
                                });
                    });
        }else {
            return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.setting(familyId,name,null,desc,notice,isPublic,isShutUpVisitor,isFreeJoin)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(optional -> {
                        // Without a new image or name, nothing that the change event carries has
                        // been edited, so no refresh is made.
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

    public Single<MoLiaoFamilyListBean> getFamilyList(int pageNo, int pageSize){
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.list(pageNo,pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .map(vBean -> {
                    // An empty page returns without posting a change event.
                    if (vBean.getFamilies().isEmpty()){
                        MoLiaoFamilyListBean bean = new MoLiaoFamilyListBean();
                        bean.setFamilies(Collections.emptyList());
                        return bean;
                    }
                    // The level config is read once for the whole page, not once per family.
                    com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean configBean = getFamilyLevelConfigFromLocal();
                    List<MoLiaoFamilyListBean.FamilyBean> familyBeanList = new ArrayList<>(vBean.getFamilies().size());
                    List<com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean.FamilyBean> baseFamilyBeans = new ArrayList<>(vBean.getFamilies().size());
                    for (com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ListBean.FamilyBean familyBean:vBean.getFamilies()){
                        familyBeanList.add(new MoLiaoFamilyListBean.FamilyBean(familyBean,configBean.getLevelByExp(familyBean.getExp()).getLevel()));

                        com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean.FamilyBean base = new com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean.FamilyBean();
                        base.setId(familyBean.getId());
                        base.setName(familyBean.getName());
                        base.setPortrait(familyBean.getPortrait());
                        baseFamilyBeans.add(base);
                    }
                    // A single event carries id, name and portrait for every family on the page.
                    getEventBus().post(new MoLiaoFamilyInfoChangedEvent(baseFamilyBeans));
                    MoLiaoFamilyListBean bean = new MoLiaoFamilyListBean();
                    bean.setFamilies(familyBeanList);
                    return bean;
                });
    }


}
