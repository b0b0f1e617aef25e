/*
 * Fetches the wealth ranking of a given type and the logged-in user's level detail; rankList sends
 * the type as a parameter and detail sends none.
 */
package com.evdarex.datacenter.http.modules.base.user.level;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.level.beans.LevelDetailBean;
import com.evdarex.datacenter.http.modules.base.user.level.beans.RankListBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Wealth level rankings and the logged-in user's level.
 */
public class Api {
    private static final String PATH_RANK_LIST = "/api/user/level/rank_list";
    private static final String PATH_DETAIL = "/api/user/level/detail";

    /**
     * Returns this package's RankListBean, a separate class from the charm ranking bean of the
     * same shape, so the two are not interchangeable.
     */
    public static Single<RankListBean> rankList(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        return HttpBuilder.newInstance()
                .url(PATH_RANK_LIST)
                .params(params)
                .build(RankListBean.class);
    }

    public static Single<LevelDetailBean> detail() {
        return HttpBuilder.newInstance()
                .url(PATH_DETAIL)
                .build(LevelDetailBean.class);
    }
}
