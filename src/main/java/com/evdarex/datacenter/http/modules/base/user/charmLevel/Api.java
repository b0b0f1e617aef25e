/*
 * Fetches the charm ranking list of a given type from the server and returns it parsed into this
 * package's RankListBean.
 */
package com.evdarex.datacenter.http.modules.base.user.charmLevel;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.charmLevel.beans.RankListBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Charm level rankings.
 */
public class Api {
    private static final String PATH_RANK_LIST = "/api/user/charm_level/rank_list";

    public static Single<RankListBean> rankList(int type) {
        Map<String, Object> params = new HashMap<>();
        // type is boxed and sent unchanged; this method checks no range for it.
        params.put("type", type);
        return HttpBuilder.newInstance()
                .url(PATH_RANK_LIST)
                .params(params)
                .build(RankListBean.class);
    }
}
