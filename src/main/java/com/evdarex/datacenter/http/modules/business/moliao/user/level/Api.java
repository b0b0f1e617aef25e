/*
 * Fetches the wealth level configs with one parameterless request built through HttpBuilder. The
 * result is an RxJava Single of ConfigsBean.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.level;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean;

import io.reactivex.Single;

/**
 * Wealth level configs.
 */
public class Api {
    private static final String PATH_CONFIGS = "/api/user/level/configs";

    /**
     * Each call starts from a new HttpBuilder and adds no params.
     */
    public static Single<ConfigsBean> configs() {
        return HttpBuilder.newInstance()
                .url(PATH_CONFIGS)
                .build(ConfigsBean.class);
    }
}
