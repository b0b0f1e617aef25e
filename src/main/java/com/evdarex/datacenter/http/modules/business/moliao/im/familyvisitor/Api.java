/*
 * Sends two requests about a family's visitors, using the same HttpBuilder steps as family Api
 * under the /api/chat/family/visitor paths. Each call builds its own parameter map, and only the
 * path constants are shared.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.familyvisitor;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.im.familyvisitor.beans.JoinBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.familyvisitor.beans.ListBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Visitors of a family.
 */
public class Api {
    private static final String PATH_JOIN = "/api/chat/family/visitor/join";
    private static final String PATH_LIST = "/api/chat/family/visitor/list";

    /**
     * Returns through buildOptional with this package's fieldless JoinBean, not family's JoinBean
     * of the same simple name.
     */
    public static Single<Optional<JoinBean>> join(long familyId) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        return HttpBuilder.newInstance()
                .url(PATH_JOIN)
                .params(params)
                .buildOptional(JoinBean.class);
    }

    /**
     * Pages by page number like family Api.list; the result carries a userId and shutUpTime per
     * visitor.
     */
    public static Single<ListBean> list(long familyId, int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_LIST)
                .params(params)
                .build(ListBean.class);
    }
}
