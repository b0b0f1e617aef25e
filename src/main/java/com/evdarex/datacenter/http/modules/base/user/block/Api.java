/*
 * Removes one user from the block list by sending that user's id, returning an Optional wrapper
 * around the reply bean.
 */
package com.evdarex.datacenter.http.modules.base.user.block;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.block.beans.RmFromBlockBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's block list.
 */
public class Api {
    private static final String PATH_RM_FROM_BLOCK = "/api/user/block/remove";

    /**
     * RmFromBlockBean has no fields, so only the success or error of the Single tells the caller
     * anything.
     */
    public static Single<Optional<RmFromBlockBean>> rmFromBlock(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_RM_FROM_BLOCK)
                .params(params)
                .buildOptional(RmFromBlockBean.class);
    }
}
