/*
 * Five home-page visit endpoints, each built through HttpBuilder and returned as a Single. visit
 * records a visit to one user, and time reports a time for a visited user. list pages through
 * visitors, info returns a visit count, and resetNewVisitors clears the new-visitor state. Calls
 * whose bean has no fields use buildOptional, so they only signal success.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.visit;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.ResetNewVisitorsBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.TimeBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.VisitBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Visits of the user's home page and the visitor list.
 */
public class Api {
    /**
     * Records a visit; takes "userId".
     */
    private static final String PATH_VISIT = "/api/user/visit";
    /**
     * Paged visitor list; takes "pageNo" and "pageSize".
     */
    private static final String PATH_LIST = "/api/user/visit/list";
    private static final String PATH_INFO = "/api/user/visit/info";
    /**
     * Takes no params.
     */
    private static final String PATH_RESET_NEW_VISITORS = "/api/user/visit/new/reset";
    /**
     * Takes "userId" and "time".
     */
    private static final String PATH_TIME = "/api/user/visit/time";

    /**
     * Returns an Optional because VisitBean has no fields.
     */
    public static Single<Optional<VisitBean>> visit(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_VISIT)
                .params(params)
                .buildOptional(VisitBean.class);
    }

    /**
     * Both page numbers are sent as given, with no bounds check; whether pageNo starts at 0 or 1
     * is up to the server.
     */
    public static Single<ListBean> list(int pageNo, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        return HttpBuilder.newInstance()
                .url(PATH_LIST)
                .params(params)
                .build(ListBean.class);
    }

    /**
     * The returned count is an int.
     */
    public static Single<InfoBean> info() {
        return HttpBuilder.newInstance()
                .url(PATH_INFO)
                .build(InfoBean.class);
    }

    /**
     * Returns an Optional because ResetNewVisitorsBean has no fields.
     */
    public static Single<Optional<ResetNewVisitorsBean>> resetNewVisitors() {
        return HttpBuilder.newInstance()
                .url(PATH_RESET_NEW_VISITORS)
                .buildOptional(ResetNewVisitorsBean.class);
    }

    /**
     * Both values are sent as longs under their own keys; the unit of time is not fixed here.
     */
    public static Single<Optional<TimeBean>> time(long userId, long time) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("time", time);
        return HttpBuilder.newInstance()
                .url(PATH_TIME)
                .params(params)
                .buildOptional(TimeBean.class);
    }
}
