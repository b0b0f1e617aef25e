/*
 * Sends the account-close request with no params and returns the reply wrapped in Optional.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.registerandverify;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.registerandverify.beans.CloseBean;

import io.reactivex.Single;

/**
 * Closing (deleting) the account.
 */
public class Api {
    private static final String PATH_CLOSE = "/api/user/close";

    /**
     * CloseBean has no fields, so the result is only a success signal, wrapped by buildOptional
     * rather than build.
     */
    public static Single<Optional<CloseBean>> close() {
        return HttpBuilder.newInstance()
                .url(PATH_CLOSE)
                .buildOptional(CloseBean.class);
    }
}
