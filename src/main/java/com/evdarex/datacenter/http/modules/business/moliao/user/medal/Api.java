/*
 * Two requests built through HttpBuilder: the config of every medal, and the medal ids owned by
 * one user. The ids from owned() can be looked up in the config with ConfigBean.getMedalById,
 * which takes a boxed Long to match OwnedBean's list.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.medal;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.OwnedBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Medals: the config of all medals and the ones a user owns.
 */
public class Api {
    private static final String PATH_CONFIG = "/api/user/medal/config";
    private static final String PATH_OWNED = "/api/user/medal/owned";

    public static Single<ConfigBean> config() {
        return HttpBuilder.newInstance()
                .url(PATH_CONFIG)
                .build(ConfigBean.class);
    }

    /**
     * Sends the target user as the only param, under the key "userId".
     */
    public static Single<OwnedBean> owned(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_OWNED)
                .params(params)
                .build(OwnedBean.class);
    }
}
