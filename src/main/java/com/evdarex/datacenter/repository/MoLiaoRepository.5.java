package com.evdarex.datacenter.repository;
import com.blankj.utilcode.util.Utils;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.base.user.level.beans.RankListBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.LikeBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.StatusParamBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.GuardOthersBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.GuardSelfBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.OwnedBean;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.repository.beans.MoLiaoCharmRankListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoGetResLikeStatusParamBean;
import com.evdarex.datacenter.repository.beans.MoLiaoGuardListBean;
import com.evdarex.datacenter.repository.beans.MoLiaoIntimacyDetailBean;
import com.evdarex.datacenter.repository.beans.MoLiaoUserHomeMedalBean;
import com.evdarex.datacenter.repository.beans.MoLiaoUserMedalWallBean;
import com.evdarex.datacenter.repository.beans.MoLiaoWealthRankListBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds MoLiao screen data by combining API results with cached configs and user infos. Most
 * results are mapped on the Android main thread.
 */
public class MoLiaoRepository extends BaseRepository implements INotifyHandler {


    /**
     * Passes the request straight to the like API with no local processing.
     */
    public Single<Optional<LikeBean>> likeRes(long targetUserId, int type, String url) {
        return com.evdarex.datacenter.http.modules.business.moliao.hall.like.Api.like(targetUserId, type, url);

    }



    /**
     * Queries like status for a batch of resources. Results come back in the same order as params,
     * or the Single fails if the counts differ.
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.StatusBean> getResLikeStatus(List<MoLiaoGetResLikeStatusParamBean> params) {
        List<StatusParamBean> paramBeans = new ArrayList<>(params.size());
        for (int i = 0, size = params.size(); i < size; i++) {
            MoLiaoGetResLikeStatusParamBean param = params.get(i);
            StatusParamBean paramBean = new StatusParamBean();
            // The request id is the element's index in params, so ids run from 0 to size-1. This
            // lets the response be sorted back into input order, so result i answers params i.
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
        // Waits for both the medal config and the owned list. If either fails, the whole Single
        // fails.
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
                    // With no owned medals, the result lists the config's default medals, all
                    // marked as not gotten, and the count stays 0.
                    if (owned.getMedals().isEmpty()) {
                        List<com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean.MedalBean> defaultMedals = new ArrayList<>();
                        for (com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean.MedalBean medal : config.getMedals()) {
                            if (medal.isDefault()) {
                                defaultMedals.add(medal);
                            }
                        }
                        // Sorts by descending sort value. For example, sorts 5 and 3 put the medal
                        // with 5 first.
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
                        // Owned ids that are missing from the config are dropped. The count covers
                        // only the medals that matched, so it can be smaller than the owned list.
                        // Order follows the owned list as the server returned it.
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
        // Needs the config, the owned ids and the user's gender together. If any source fails, the
        // result fails.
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
                        // Medals with gender 1 are kept only for users of gender 1, and medals
                        // with gender 0 only for users of gender 0. A medal with any other gender
                        // value is shown to every user. Only kept medals count toward totalNum.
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
        // Passes straight through to the call intimacy API.
        return com.evdarex.datacenter.http.modules.business.moliao.im.call.Api.intimacy(userId);
    }

    //获取与某个用户的亲密度详情


    public Single<MoLiaoIntimacyDetailBean> getUserIntimacyDetail(long userId) {
        // Combines the server-side intimacy, the call threshold and the level config. If any of
        // these fails, the detail fails.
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
                    // lack is set only when a higher level exists. At the top level, both
                    // nextLevel and lack stay unset. For example, intimacy 120 with the next level
                    // at 200 gives a lack of 80.
                    if (nextLevel != null) {
                        b.setLack(nextLevel.getIntimacy() - intimacy);
                    }
                    // The call threshold comes from the call requirement API, not from the level
                    // config.
                    b.setCallThreshold(callRequirement.getIntimacy());
                    b.setLevels(config.getLevels());
                    return b;
                });
    }

    //查询用户自己的守护列表，返回自己守护其他用户的列表


    public Single<MoLiaoGuardListBean> getSelfGuards(int pageNo, int pageSize) {
        // Lists the users this user guards, one page at a time, with ranks continuing across
        // pages.
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.guardOthers(pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(r -> {
                    // An empty page returns an empty item list at once, without loading configs or
                    // user infos.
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
                                // pageNo is treated as 1-based, so ranks continue across pages.
                                // For example, pageNo 2 with pageSize 20 gives offset 20, and the
                                // first item gets rank 21.
                                int offset = (pageNo - 1) * pageSize;
                                for (int i = 0, size = r.getUsers().size(); i < size; i++) {
                                    GuardOthersBean.UserBean rUser = r.getUsers().get(i);
                                    MoLiaoGuardListBean.ItemBean.IntimacyBean intimacy = new MoLiaoGuardListBean.ItemBean.IntimacyBean();
                                    intimacy.setPayout(rUser.getPayout());
                                    // The stored intimacy is payout times the configured ratio.
                                    // For example, payout 50 with ratio 10 gives 500.
                                    intimacy.setIntimacy(rUser.getPayout()*apiConfig.getIntimacyRatio());
                                    intimacy.setDays(rUser.getDays());
                                    // The level is looked up from the intimacy value the server
                                    // sent for this user.
                                    intimacy.setLevel(config.getLevelByIntimacy(rUser.getIntimacy()));
                                    MoLiaoGuardListBean.ItemBean item = new MoLiaoGuardListBean.ItemBean();
                                    item.setRank(i + 1 + offset);
                                    // Pairs by position, so this relies on getUserInfosPreferLocal
                                    // returning exactly one user per id, in the order of userIds.
                                    // A shorter or reordered list would mismatch users or throw
                                    // IndexOutOfBoundsException.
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




    public Single<MoLiaoGuardListBean> getGuardUsers(long userId, int pageNo, int pageSize) {
        // Lists the users guarding userId, one page at a time, with ranks continuing across pages.
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.guardSelf(userId, pageNo, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(r -> {
                    // An empty page returns an empty item list at once, without loading configs or
                    // user infos.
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
                                // pageNo is treated as 1-based, so ranks continue across pages.
                                // For example, pageNo 3 with pageSize 10 gives offset 20, and the
                                // first item gets rank 21.
                                int offset = (pageNo - 1) * pageSize;
                                for (int i = 0, size = r.getUsers().size(); i < size; i++) {
                                    GuardSelfBean.UserBean rUser = r.getUsers().get(i);
                                    MoLiaoGuardListBean.ItemBean.IntimacyBean intimacy = new MoLiaoGuardListBean.ItemBean.IntimacyBean();
                                    intimacy.setPayout(rUser.getPayout());
                                    // The stored intimacy is payout times the configured ratio.
                                    // For example, payout 50 with ratio 10 gives 500.
                                    intimacy.setIntimacy(rUser.getPayout()*apiConfig.getIntimacyRatio());
                                    intimacy.setDays(rUser.getDays());
                                    // The level is looked up from the intimacy value the server
                                    // sent for this user.
                                    intimacy.setLevel(config.getLevelByIntimacy(rUser.getIntimacy()));
                                    MoLiaoGuardListBean.ItemBean item = new MoLiaoGuardListBean.ItemBean();
                                    item.setRank(i + 1 + offset);
                                    // Pairs by position, so this relies on getUserInfosPreferLocal
                                    // returning exactly one user per id, in the order of userIds.
                                    // A shorter or reordered list would mismatch users or throw
                                    // IndexOutOfBoundsException.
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


    public Single<Long> getGuardUserCost(long userId) {
        // Reads the user from the server, so the level used below is the one the server currently
        // reports.
        return UserRepository.getInstance().getUserInfoFromServer(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(user -> {
                    // Gender 0 looks up the cost in the charm level config by charm level. Every
                    // other gender uses the level config by level. If no entry matches the user's
                    // level, the Single fails with ApiException code 1.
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
        return com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.Api.payout(userId)
                .map(r -> Math.max(0L, targetPayout - r.getPayout()));
    }

    //获取财富等级排行榜


    public Single<MoLiaoWealthRankListBean> wealthRankList(int type) {
        // Fetches the ranking, then adds voice identify info for the listed users.
        return com.evdarex.datacenter.http.modules.base.user.level.Api.rankList(type)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(r -> {
                    // An empty ranking returns an empty item list without querying voice info.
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
                                        // Only entries with a non-null url get a voice. If an id
                                        // appears twice, the later entry replaces the earlier one.
                                        if (user.getUrl() != null) {
                                            voiceIdentifyMap.put(user.getUserId(), user);
                                        }
                                    }
                                    List<MoLiaoWealthRankListBean.ItemBean> items = new ArrayList<>(r.getList().length);
                                    for (int i = 0, size = r.getList().length; i < size; i++) {
                                        RankListBean.RankBean item = r.getList()[i];
                                        MoLiaoWealthRankListBean.ItemBean b = new MoLiaoWealthRankListBean.ItemBean();
                                        // Rank is the 1-based position in the order the server
                                        // returned.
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
        // Fetches the ranking, then adds voice identify info for the listed users.
        return com.evdarex.datacenter.http.modules.base.user.charmLevel.Api.rankList(type)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(r -> {
                    // An empty ranking returns an empty item list without querying voice info.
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
                                        // Only entries with a non-null url get a voice. If an id
                                        // appears twice, the later entry replaces the earlier one.
                                        if (user.getUrl() != null) {
                                            voiceIdentifyMap.put(user.getUserId(), user);
                                        }
                                    }
                                    List<MoLiaoCharmRankListBean.ItemBean> items = new ArrayList<>(r.getList().length);
                                    for (int i = 0, size = r.getList().length; i < size; i++) {
                                        com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.RankListBean.RankBean item = r.getList()[i];
                                        MoLiaoCharmRankListBean.ItemBean b = new MoLiaoCharmRankListBean.ItemBean();
                                        // Rank is the 1-based position in the order the server
                                        // returned.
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
}
