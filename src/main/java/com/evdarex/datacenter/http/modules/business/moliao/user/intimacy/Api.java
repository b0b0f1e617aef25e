/*
 * Each method fills a parameter map where it needs one and hands it, with one relative path, to a
 * new HttpBuilder. It returns a Single typed to the bean the answer is parsed into. levelConfig
 * sends no parameters. guardOthers and guardSelf page through guard lists by pageNo and pageSize,
 * and guardSelf also names a user. showGuard and payout each take one user id, and rankList takes
 * an int type. No state is shared, so the calls may come in any order.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.intimacy;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.GuardOthersBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.GuardSelfBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.PayoutBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.RankListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.ShowGuardBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Intimacy between users: levels, guards, payouts and rankings.
 */
public class Api {
    private static final String PATH_LEVEL_CONFIG = "/api/user/intimacy/level/config";
    private static final String PATH_GUARD_OTHERS = "/api/user/intimacy/guard/others";
    private static final String PATH_GUARD_SELF = "/api/user/intimacy/guard/self";
    private static final String PATH_SHOW_GUARD = "/api/user/intimacy/guard/show";
    private static final String PATH_PAYOUT = "/api/user/intimacy/payout";
    private static final String PATH_RANK_LIST = "/api/user/intimacy/rank_list";

    public static Single<LevelConfigBean> levelConfig() {
        return HttpBuilder.newInstance()
                .url(PATH_LEVEL_CONFIG)
                .build(LevelConfigBean.class);
    }

    /**
     * pageNo and pageSize go through unchecked, so zero or negative values reach the request as
     * they are. Unlike guardSelf, this method takes no user id.
     */
    public static Single<GuardOthersBean> guardOthers(int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_GUARD_OTHERS)
                .params(params)
                .build(GuardOthersBean.class);
    }

    /**
     * Uses the same paging parameters as guardOthers plus a userId. Its answer has the same fields
     * as GuardOthersBean but is a separate class.
     */
    public static Single<GuardSelfBean> guardSelf(long userId, int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_GUARD_SELF)
                .params(params)
                .build(GuardSelfBean.class);
    }

    public static Single<ShowGuardBean> showGuard(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_SHOW_GUARD)
                .params(params)
                .build(ShowGuardBean.class);
    }

    /**
     * Takes one user id, boxed to a Long for the map, and reads the answer as a PayoutBean.
     */
    public static Single<PayoutBean> payout(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_PAYOUT)
                .params(params)
                .build(PayoutBean.class);
    }

    /**
     * The int type is passed unchanged, and this class defines no set of valid values for it.
     */
    public static Single<RankListBean> rankList(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        return HttpBuilder.newInstance()
                .url(PATH_RANK_LIST)
                .params(params)
                .build(RankListBean.class);
    }
}
