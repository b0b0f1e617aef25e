package com.evdarex.datacenter.repository;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyAgreeBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyDeleteBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyIgnoreBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyJoinBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.ApplyListBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.DetailBean;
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
import com.evdarex.datacenter.manager.MoLiaoConversationManager;
import com.evdarex.datacenter.repository.beans.MoLIaoFamilyIntimacyRankListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyApplyListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyCharmRankListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyMemberListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilySettingInfoBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyVisitorListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyWealthRankListBean;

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
 * Family features for the chat module. It wraps the family, visitor and rank HTTP APIs and joins
 * their user ids with TUser records from UserRepository, so callers get user objects instead of
 * raw ids.
 */
public class MoLiaoRepository extends BaseRepository implements INotifyHandler  {

    public Single<MoLiaoFamilyMemberListBean> getFamilyMemberList(long familyId, int pageNo, int pageSize, int sortType) {
        // The server list is joined with user info fetched from the server, not from the local
        // cache, so each page costs a second request. The observeOn before flatMap runs the
        // mapping on the main thread.
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.memberList(familyId, pageNo, pageSize, sortType)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    // An empty page returns at once with an empty list. This avoids a user lookup
                    // with no ids and means the result never holds a null list.
                    if (data.getMembers().isEmpty()) {
                        MoLiaoFamilyMemberListBean data2 = new MoLiaoFamilyMemberListBean();
                        data2.setMembers(Collections.emptyList());
                        return Single.just(data2);
                    }
                    List<Long> userIds = new ArrayList<>(data.getMembers().size());
                    for (MemberListBean.MemberBean member : data.getMembers()) {
                        userIds.add(member.getUserId());
                    }
                    // This lookup is the only one in the class that uses getUserInfosFromServer;
                    // the others use the PreferLocal variants. If it fails, the whole Single fails
                    // and no partial member list is emitted.
                    return UserRepository.getInstance().getUserInfosFromServer(userIds)
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(userInfos -> {
                                // If the lookup returns the same user twice, the later record
                                // replaces the earlier one. A member whose id is absent from the
                                // result gets a null user.
                                Map<Long, TUser> userInfoMap = new HashMap<>(userInfos.size());
                                for (TUser userInfo : userInfos) {
                                    userInfoMap.put(userInfo.getUserId(), userInfo);
                                }
                                List<MoLiaoFamilyMemberListBean.MemberBean> members = new ArrayList<>(data.getMembers().size());
                                // The server time is read once per page, so every row is compared
                                // against the same instant.
                                long serverTime = CommonRepository.getInstance().getServerTime();
                                for (MemberListBean.MemberBean member : data.getMembers()) {
                                    MoLiaoFamilyMemberListBean.MemberBean member2 = new MoLiaoFamilyMemberListBean.MemberBean();
                                    member2.setUser(userInfoMap.get(member.getUserId()));
                                    member2.setRole(member.getRole());
                                    member2.setExp(member.getExp());
                                    // A member counts as muted only while the shut-up time is
                                    // strictly later than the server time. A time equal to the
                                    // server time, or 0, means not muted.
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
     * Same shape as getFamilyMemberList, but user info may come from the local cache. Visitors
     * carry only a user and a mute flag.
     */
    public Single<MoLiaoFamilyVisitorListBean> getFamilyVisitorList(long familyId, int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.familyvisitor.Api.list(familyId, pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    // An empty page returns an empty list without a user lookup.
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
                                    // Same rule as for members: muted only while the shut-up time
                                    // is after the server time.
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
     * Builds the settings screen model in two stages. The first stage fetches the family detail
     * and, for some roles, the unhandled application count. The second fetches the owner and the
     * local conversation flags in parallel.
     */
    public Single<MoLiaoFamilySettingInfoBean> getFamilySettingInfo(long familyId) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.detail(familyId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(detailBean -> {
                    // Only roles 0 and 1 may see the number of unhandled applications
                    if (detailBean.getSelfInfo() == null
                         || detailBean.getSelfInfo().getRole() != 0 && detailBean.getSelfInfo().getRole() != 1) {
                        // Nothing is requested for other roles or when selfInfo is null, and the
                        // count is reported as 0. Index 1 holds a boxed Integer in both branches
                        // because the cast below unboxes it as int.
                        return Single.just(new Object[]{detailBean, 0});
                    }
                    else {
                        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.applyUnhandledNum(familyId)
                                .map(applyUnhandledNumBean -> new Object[]{detailBean, applyUnhandledNumBean.getNum()});
                    }
                })
                .flatMap(detailBeanAndApplyUnhandledNum -> {
                    // The Object[] carries two values between stages: index 0 is the DetailBean
                    // and index 1 is the count. The order must match the arrays built above.
                    DetailBean detailBean = (DetailBean) detailBeanAndApplyUnhandledNum[0];
                    int applyUnhandledNum = (int) detailBeanAndApplyUnhandledNum[1];
                    // The owner lookup and the two conversation flags run in parallel. If any one
                    // of them fails, the whole Single fails.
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
                                // The indexes 0, 1 and 2 follow the argument order of the zip
                                // function above.
                                TUser ownerUserInfo = (TUser) ownerUserInfoAndIsGroupConversationMessageSilenceAndIsGroupConversationTop[0];
                                boolean isGroupConversationMessageSilence = (boolean) ownerUserInfoAndIsGroupConversationMessageSilenceAndIsGroupConversationTop[1];
                                boolean isGroupConversationTop = (boolean) ownerUserInfoAndIsGroupConversationMessageSilenceAndIsGroupConversationTop[2];
                                MoLiaoFamilySettingInfoBean data = new MoLiaoFamilySettingInfoBean();
                                // With no selfInfo the role is not set, so it keeps the bean's
                                // default.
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
     * The methods from here to familySendBagGift pass straight through to the HTTP API, with no
     * mapping or thread switch. Results are delivered on whatever thread the API emits on.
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
     * Paging is by lastId and pageSize instead of page number. lastId is a boxed Long and is
     * handed to Api.applyList as given, null included.
     */
    public Single<MoLiaoFamilyApplyListBean> getFamilyApplyList(long familyId, Long lastId, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.applyList(familyId, lastId, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    // An empty page returns an empty item list without a user lookup.
                    if (data.getApplies().isEmpty()) {
                        MoLiaoFamilyApplyListBean data2 = new MoLiaoFamilyApplyListBean();
                        data2.setItems(Collections.emptyList());
                        return Single.just(data2);
                    }
                    // One user can apply more than once, so the ids go through a set and each user
                    // is looked up only once.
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
                                    // Several items can share the same TUser instance taken from
                                    // the map.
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

    public Single<Optional<ApplyAgreeBean>> familyApplyAgree(long familyId, List<Long> applyIds) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.applyAgree(familyId, applyIds);
    }

    public Single<Optional<ApplyIgnoreBean>> familyApplyIgnore(long familyId, List<Long> applyIds) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.applyIgnore(familyId, applyIds);
    }

    /**
     * Despite its name, this method calls Api.applyDelete for the given application ids.
     */
    public Single<Optional<ApplyDeleteBean>> deleteApplyAgree(long familyId, List<Long> applyIds) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.family.Api.applyDelete(familyId, applyIds);
    }

    /**
     * Ranks are derived from the page position, not sent by the server. This assumes pageNo starts
     * at 1 and that the server returns users in rank order.
     */
    public Single<MoLiaoFamilyWealthRankListBean> getFamilyWealthRankList(long familyId, int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.Api.wealth(familyId, pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    // An empty page returns an empty list, and no rank is computed.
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
                                // This is the rank of the first row on the page. For example,
                                // pageNo 3 and pageSize 20 give (3 - 1) * 20 + 1 = 41, so the rows
                                // are ranked 41, 42 and so on. pageNo 1 always starts at 1.
                                int startRank = (pageNo - 1) * pageSize + 1;
                                for (int i = 0, size = data.getUsers().size(); i < size; ++i) {
                                    WealthBean.UserBean user = data.getUsers().get(i);
                                    MoLiaoFamilyWealthRankListBean.ItemBean item = new MoLiaoFamilyWealthRankListBean.ItemBean();
                                    // The rank counts rows actually returned. A page shorter than
                                    // pageSize still numbers from startRank.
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
     * Same as getFamilyWealthRankList, but for the charm ranking.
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
                                // Same derivation as the wealth rank: pageNo 2 and pageSize 10
                                // start at 11.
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
     * Each row ranks a pair of users, so each row needs two user lookups.
     */
    public Single<MoLIaoFamilyIntimacyRankListBean> getFamilyIntimacyRankList(long familyId, int pageNo, int pageSize) {
        return com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.Api.intimacy(familyId, pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(data -> {
                    if (data.getUsers().isEmpty()) {
                        MoLIaoFamilyIntimacyRankListBean data2 = new MoLIaoFamilyIntimacyRankListBean();
                        data2.setItems(Collections.emptyList());
                        return Single.just(data2);
                    }
                    // A user can appear in several pairs or in both slots, so ids from both sides
                    // are collected into a set before the lookup.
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
                                List<MoLIaoFamilyIntimacyRankListBean.ItemBean> items = new ArrayList<>(data.getUsers().size());
                                // Same rank derivation as the other rank lists: pageNo 1 and
                                // pageSize 50 give 1 through 50.
                                int startRank = (pageNo - 1) * pageSize + 1;
                                for (int i = 0, size = data.getUsers().size(); i < size; ++i) {
                                    com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans.IntimacyBean.UserBean user = data.getUsers().get(i);
                                    MoLIaoFamilyIntimacyRankListBean.ItemBean item = new MoLIaoFamilyIntimacyRankListBean.ItemBean();
                                    item.setRank(startRank + i);
                                    // Either user of a pair is null if the lookup did not return
                                    // that id.
                                    item.setUser1(userInfoMap.get(user.getUserId1()));
                                    item.setUser2(userInfoMap.get(user.getUserId2()));
                                    item.setIntimacy(user.getIntimacy());
                                    items.add(item);
                                }
                                MoLIaoFamilyIntimacyRankListBean data2 = new MoLIaoFamilyIntimacyRankListBean();
                                data2.setItems(items);
                                return data2;
                            });
                });
    }

    /**
     * Reads synchronously from MoLiaoConversationManager; no request is made here.
     */
    public List<MoLiaoConversation> getConversations() {
        return MoLiaoConversationManager.getInstance().getConversations();
    }

    /**
     * Returns the greet conversation list from MoLiaoConversationManager, kept apart from
     * getConversations.
     */
    public List<MoLiaoConversation> getGreetConversations() {
        return MoLiaoConversationManager.getInstance().getGreetConversations();
    }

}
