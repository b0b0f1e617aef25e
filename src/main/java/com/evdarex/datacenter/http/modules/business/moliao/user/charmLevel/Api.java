/*
 * Asks for the charm level configs. A new HttpBuilder gets only the configs path and no
 * parameters, and the answer is parsed into a ConfigsBean.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean;

import io.reactivex.Single;

/**
 * Charm level configs.
 */
public class Api {
    private static final String PATH_CONFIGS = "/api/user/charm_level/configs";

    public static Single<ConfigsBean> configs() {
        return HttpBuilder.newInstance()
                .url(PATH_CONFIGS)
                .build(ConfigsBean.class);
    }
}
