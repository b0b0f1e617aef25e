/*
 * Builds requests for four user video endpoints and returns each reply as an RxJava Single. Each
 * method assembles a JSON body in memory, then hands the path, the body and the expected result
 * class to a fresh HttpBuilder. No state is shared between calls beyond the path constants. upload
 * wraps its decoded UploadBean in the project's Optional through buildOptional, while info, my and
 * delete use build.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.video;

import com.alibaba.fastjson.JSON;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.MyBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.UploadBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    private static final String PATH_UPLOAD = "/api/user/video/upload";
    private static final String PATH_INFO = "/api/user/video/info";
    private static final String PATH_MY = "/api/user/video/my";
    private static String PATH_DELETE = "/api/user/video/del";

    /**
     * The body is an object with url and duration; for example upload("v.mp4", 15) sends
     * {"url":"v.mp4","duration":15}.
     */
    public static Single<Optional<UploadBean>> upload(String url, long duration) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", url);
            obj.put("duration", duration);
        } catch (JSONException e) {
            // Returning Single.error instead of throwing delivers a failed put through the
            // subscriber's onError rather than at the call site.
            return Single.error(e);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_UPLOAD)
                .jsonParams(obj.toString())
                .buildOptional(UploadBean.class);
    }

    /**
     * The body is a bare JSON array of the ids, for example [3,7] for uids 3 and 7. An empty list
     * sends [], and a null list throws NullPointerException in the loop before any request is
     * built.
     */
    public static Single<InfoBean> info(List<Long> uids) {
        JSONArray obj = new JSONArray();
        for (Long val : uids) {
            obj.put(val);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_INFO)
                .jsonParams(obj.toString())
                .build(InfoBean.class);
    }

    /**
     * Sends an empty JSON object, {}, as the body.
     */
    public static Single<MyBean> my() {
        return HttpBuilder
                .newInstance()
                .url(PATH_MY)
                .jsonParams(new JSONObject().toString())
                .build(MyBean.class);
    }

    /**
     * Builds its body with fastjson's JSON.toJSONString over a map rather than with org.json,
     * giving {"url":url}; the reply is decoded as a Boolean.
     */
    public static Single<Boolean> delete(String url) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("url", url);
        return HttpBuilder
                .newInstance()
                .url(PATH_DELETE)
                .jsonParams(JSON.toJSONString(param))
                .build(Boolean.class);
    }
}
