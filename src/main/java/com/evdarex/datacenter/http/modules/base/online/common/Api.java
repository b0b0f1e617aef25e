/*
 * Asks the server for the online state of several users at once, sending their ids under one
 * parameter and returning the reply parsed into StateBean as an RxJava Single.
 */
package com.evdarex.datacenter.http.modules.base.online.common;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.online.common.beans.StateBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Online state of users.
 */
public class Api {
    private static final String PATH_GET_STATE = "/api/online/state";

    public static Single<StateBean> getState(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        // The whole List goes in as one value, and its encoding is left to HttpBuilder.
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_GET_STATE)
                .params(params)
                .build(StateBean.class);
    }
}
