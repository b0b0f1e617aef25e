/*
 * Fetches the VIP privileges with one parameterless request built through HttpBuilder, returned as
 * a Single of PrivilegesBean.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.vip;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.vip.beans.PrivilegesBean;

import io.reactivex.Single;

/**
 * VIP privileges.
 */
public class Api {
    private static final String PATH_PRIVILEGES = "/api/user/vip/privileges";

    /**
     * Takes no user id, so the list does not depend on the caller's arguments.
     */
    public static Single<PrivilegesBean> privileges() {
        return HttpBuilder.newInstance()
                .url(PATH_PRIVILEGES)
                .build(PrivilegesBean.class);
    }
}
