/*
 * Builds the like requests over HttpBuilder. like and count fill a parameter map, while status
 * uses Gson to serialize a list of StatusParamBean queries into a JSON body. like returns an
 * Optional of the field-less LikeBean; status and count decode directly into their beans.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.like;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.CountBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.LikeBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.StatusBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.StatusParamBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Likes of a user's resources (photos, videos, voice).
 */
public class Api {
    private static final String PATH_LIKE = "/api/hall/like";
    private static final String PATH_STATUS = "/api/hall/like/status";
    private static final String PATH_COUNT = "/api/hall/like/count";

    /**
     * type and url are sent as given, with no check on the range of type or on a null url.
     */
    public static Single<Optional<LikeBean>> like(long userId, int type, String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("url", url);
        return HttpBuilder.newInstance()
                .url(PATH_LIKE)
                .params(params)
                .buildOptional(LikeBean.class);
    }

    public static Single<StatusBean> status(List<StatusParamBean> params) {
        // The query list is sent as a JSON body: {"params":[{"id":..,"userId":..,"type":..,"url":..}]}
        JsonObject body = new JsonObject();
        // Gson maps each bean field by its name. Renaming a StatusParamBean field therefore
        // changes the JSON key that is sent. A new Gson instance is created on every call.
        body.add("params", new Gson().toJsonTree(params));
        return HttpBuilder.newInstance()
                .url(PATH_STATUS)
                .jsonParams(body.toString())
                .build(StatusBean.class);
    }

    /**
     * Sends one userId and decodes the reply into the field-less CountBean.
     */
    public static Single<CountBean> count(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_COUNT)
                .params(params)
                .build(CountBean.class);
    }
}
