/*
 * Builds the heartbeat requests over HttpBuilder, each returned as a Single of its reply model.
 * heartbeat is the one call that builds an org.json JSONObject and sends it through jsonParams;
 * the other calls fill a HashMap and pass it to params. gift and greetingUpdate use buildOptional,
 * so their results come wrapped in Optional, while the rest decode directly into their beans.
 * batch and status both send a list of user ids under the same userIds key.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.BatchBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.CountBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.GiftBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.GreetingBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.GreetingUpdateBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.HeartbeatBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.StatusBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Heartbeats (likes with a greeting) between users.
 */
public class Api {
    private static final String PATH_HEARTBEAT = "/api/hall/heartbeat";
    private static final String PATH_GIFT = "/api/hall/heartbeat/gift";
    private static final String PATH_BATCH = "/api/hall/heartbeat/batch";
    private static final String PATH_STATUS = "/api/hall/heartbeat/status";
    private static final String PATH_COUNT = "/api/hall/heartbeat/count";
    private static final String PATH_GREETING = "/api/hall/heartbeat/greeting";
    private static final String PATH_GREETING_UPDATE = "/api/hall/heartbeat/greeting/update";

    /**
     * Sent as a JSON body: HttpConverter reads userId from it when the reply says not enough money.
     */
    public static Single<HeartbeatBean> heartbeat(long userId) {
        // JSONObject.put declares the checked JSONException, so the put has to sit inside a try
        // block.
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", userId);
        } catch (JSONException e) {
            // The exception is handed back as an error Single rather than thrown, so callers
            // receive it through their onError path like any other request failure.
            return Single.error(e);
        }
        // jo.toString() produces the body text; for userId 42 it is {"userId":42}.
        return HttpBuilder.newInstance()
                .url(PATH_HEARTBEAT)
                .jsonParams(jo.toString())
                .build(HeartbeatBean.class);
    }

    /**
     * Sends a target user and a gift id, and returns an Optional of the field-less GiftBean.
     */
    public static Single<Optional<GiftBean>> gift(long userId, long giftId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("giftId", giftId);
        return HttpBuilder.newInstance()
                .url(PATH_GIFT)
                .params(params)
                .buildOptional(GiftBean.class);
    }

    /**
     * The whole list goes in as one value under userIds. An empty list is passed on as is.
     */
    public static Single<BatchBean> batch(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_BATCH)
                .params(params)
                .build(BatchBean.class);
    }

    /**
     * Uses the same userIds key as batch, but sends to the status path and decodes into
     * StatusBean.
     */
    public static Single<StatusBean> status(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_STATUS)
                .params(params)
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

    /**
     * Takes no parameters and decodes the reply into GreetingBean.
     */
    public static Single<GreetingBean> greeting() {
        return HttpBuilder.newInstance()
                .url(PATH_GREETING)
                .build(GreetingBean.class);
    }

    /**
     * content is not checked, so a null or empty greeting is put into the map as given.
     */
    public static Single<Optional<GreetingUpdateBean>> greetingUpdate(String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        return HttpBuilder.newInstance()
                .url(PATH_GREETING_UPDATE)
                .params(params)
                .buildOptional(GreetingUpdateBean.class);
    }
}
