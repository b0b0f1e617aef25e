/*
 * Fetches three paged rankings for one family. Each method puts familyId, pageNo and pageSize into
 * a fresh map, creates a new HttpBuilder on its path and builds with its own bean class. No state
 * is shared between calls, and no call depends on another.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.familyrank;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans.CharmBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.familyrank.beans.WealthBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Rankings inside a family.
 */
public class Api {
    /**
     * All three paths sit under the /api/chat/family prefix used by family Api, one segment below
     * rank.
     */
    private static final String PATH_WEALTH = "/api/chat/family/rank/wealth";
    private static final String PATH_CHARM = "/api/chat/family/rank/charm";
    private static final String PATH_INTIMACY = "/api/chat/family/rank/intimacy";

    /**
     * pageNo and pageSize are passed through as given, with no range check here.
     */
    public static Single<WealthBean> wealth(long familyId, int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_WEALTH)
                .params(params)
                .build(WealthBean.class);
    }

    public static Single<CharmBean> charm(long familyId, int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_CHARM)
                .params(params)
                .build(CharmBean.class);
    }

    /**
     * Unlike wealth and charm, its result lists pairs of user ids with a double score rather than
     * single users with a long exp.
     */
    public static Single<IntimacyBean> intimacy(long familyId, int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_INTIMACY)
                .params(params)
                .build(IntimacyBean.class);
    }
}
