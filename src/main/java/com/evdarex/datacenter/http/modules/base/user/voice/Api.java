package com.evdarex.datacenter.http.modules.base.user.voice;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Voice intros of users.
 */
public class Api {
    private static final String PATH_INFO = "/api/user/voice/info";

    public static Single<InfoBean> info(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_INFO)
                .params(params)
                .build(InfoBean.class);
    }
}
