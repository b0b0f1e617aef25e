package com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.TypeBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relations of the logged-in user with other users.
 */
public class Api {
    private static final String PATH_INTIMACY = "/api/user/info/intimacy";
    private static final String PATH_TYPE = "/api/user/info/type";

    public static Single<IntimacyBean> intimacy(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_INTIMACY)
                .params(params)
                .build(IntimacyBean.class);
    }

    public static Single<TypeBean> type(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_TYPE)
                .params(params)
                .build(TypeBean.class);
    }
}
