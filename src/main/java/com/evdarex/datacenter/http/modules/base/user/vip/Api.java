/*
 * Requests the VIP info at one fixed path with no parameters and decodes the reply into InfoBean
 * through HttpBuilder's build, returned as a Single.
 */
package com.evdarex.datacenter.http.modules.base.user.vip;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean;

import io.reactivex.Single;

/**
 * VIP state of the logged-in user.
 */
public class Api {
    private static final String PATH_INFO = "/api/user/vip/info";

    public static Single<InfoBean> info() {
        return HttpBuilder.newInstance()
                .url(PATH_INFO)
                .build(InfoBean.class);
    }
}
