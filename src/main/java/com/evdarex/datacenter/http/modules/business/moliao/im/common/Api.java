/*
 * Builds two chat requests over HttpBuilder as Singles. accost sends a list of user ids and
 * returns an Optional of the field-less AccostBean, while stickers takes no parameters and decodes
 * the sticker packets into StickersBean.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.common;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.im.common.beans.AccostBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.common.beans.StickersBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat helpers: first greetings and sticker sets.
 */
public class Api {
    private static final String PATH_ACCOST = "/api/chat/common/accost";
    private static final String PATH_STICKERS = "/api/chat/common/stickers";

    public static Single<Optional<AccostBean>> accost(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        // The list is one map value under userIds, and an empty or null list is passed on
        // unchanged.
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_ACCOST)
                .params(params)
                .buildOptional(AccostBean.class);
    }

    public static Single<StickersBean> stickers() {
        return HttpBuilder.newInstance()
                .url(PATH_STICKERS)
                .build(StickersBean.class);
    }
}
