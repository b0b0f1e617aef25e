/*
 * Each method fills a parameter map and gives it, with one relative path, to a new HttpBuilder. It
 * returns a Single typed to the bean the answer is parsed into. intimacy, type and extendInfo send
 * a list of user ids under the key userIds, so one request covers many users. giftWall and
 * getRemark send a single id under userId. The methods share no state, so they can be called in
 * any order.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.ExtendInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.GiftWallBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.RemarkBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.TypeBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relations of the logged-in user with other users, and other users' extended info, remark and
 * gift wall.
 */
public class Api {
    private static final String PATH_INTIMACY = "/api/user/info/intimacy";
    private static final String PATH_TYPE = "/api/user/info/type";
    private static final String PATH_EXTEND_INFO = "/api/user/info/extend";
    private static final String PATH_GIFT_WALL = "/api/user/info/gift_wall";
    private static final String PATH_GET_REMARK = "/api/user/info/getRemark";

    public static Single<IntimacyBean> intimacy(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        // The list goes into the map as one value and is not split into separate entries;
        // HttpBuilder decides how it is encoded in the request.
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_INTIMACY)
                .params(params)
                .build(IntimacyBean.class);
    }

    /**
     * Sends the same userIds parameter as intimacy, but the answer is read as a TypeBean, which
     * pairs an int type with each returned user id.
     */
    public static Single<TypeBean> type(List<Long> userIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_TYPE)
                .params(params)
                .build(TypeBean.class);
    }

    /**
     * Only the users that have extended info are in the answer.
     */
    public static Single<ExtendInfoBean> extendInfo(List<Long> userIds) {
        // A caller that needs every requested id must treat an absent one as having no extended
        // info, not as an error.
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", userIds);
        return HttpBuilder.newInstance()
                .url(PATH_EXTEND_INFO)
                .params(params)
                .build(ExtendInfoBean.class);
    }

    /**
     * The gifts the user received, one entry per gift.
     */
    public static Single<GiftWallBean> giftWall(long userId) {
        Map<String, Object> params = new HashMap<>();
        // The long is autoboxed into a Long so it fits the Object value type of the map.
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_GIFT_WALL)
                .params(params)
                .build(GiftWallBean.class);
    }

    /**
     * The remark the logged-in user gave to the user.
     */
    public static Single<RemarkBean> getRemark(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_GET_REMARK)
                .params(params)
                .build(RemarkBean.class);
    }
}
