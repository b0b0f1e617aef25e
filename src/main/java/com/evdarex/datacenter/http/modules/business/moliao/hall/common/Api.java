/*
 * Wraps the hall endpoints as static methods. Each method builds one HttpBuilder request and
 * returns a Single of the matching reply model. The three user-list calls share one parameter set.
 * gender, pageNo and pageSize are primitives and are always put in the map, while the
 * certification, age, province, city and real-person filters are boxed so callers can pass null.
 * The two gift calls take the same four parameters and differ only in path and reply type. Only
 * constant paths are stored, and each call creates a fresh builder and a fresh map.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.common;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.FateBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftBagBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftShopBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.InteractionStatusBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.NearbyBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.NewComerBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.RecommendBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Hall endpoints: config, user lists, fate, gifts and interaction state.
 * Null filters of the user lists are left out of the request (HttpBuilder drops null values).
 */
public class Api {
    private static final String PATH_CONFIG = "/api/hall/config";
    private static final String PATH_RECOMMEND = "/api/hall/recommend";
    private static final String PATH_NEARBY = "/api/hall/nearby";
    private static final String PATH_NEW_COMER = "/api/hall/new_comer";
    private static final String PATH_FATE = "/api/hall/fate";
    private static final String PATH_GIFT_SHOP = "/api/hall/gift/shop";
    private static final String PATH_GIFT_BAG = "/api/hall/gift/bag";
    private static final String PATH_INTERACTION_STATUS = "/api/hall/interaction/status";

    public static Single<ConfigBean> config() {
        return HttpBuilder.newInstance()
                .url(PATH_CONFIG)
                .build(ConfigBean.class);
    }

    /**
     * Example: recommend(1, null, 18, 30, null, null, 1, 20, null) puts all nine keys into the
     * HashMap, which accepts null values. In that map, isCertified, province, city and
     * isRealPerson map to null, and the other keys hold boxed numbers.
     */
    public static Single<RecommendBean> recommend(int gender, Boolean isCertified, Integer minAge, Integer maxAge, String province, String city, int pageNo, int pageSize, Boolean isRealPerson) {
        Map<String, Object> params = new HashMap<>();
        params.put("gender", gender);
        params.put("isCertified", isCertified);
        params.put("minAge", minAge);
        params.put("maxAge", maxAge);
        params.put("province", province);
        params.put("city", city);
        // pageNo and pageSize are passed through with no range check here, so 0 or negative values
        // go out as given.
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("isRealPerson", isRealPerson);
        return HttpBuilder.newInstance()
                .url(PATH_RECOMMEND)
                .params(params)
                .build(RecommendBean.class);
    }

    /**
     * Takes the same nine parameters as recommend but sends them to the nearby path and decodes
     * into NearbyBean. Keep the key sets of the three list calls in step when adding a filter.
     */
    public static Single<NearbyBean> nearby(int gender, Boolean isCertified, Integer minAge, Integer maxAge, String province, String city, int pageNo, int pageSize, Boolean isRealPerson) {
        Map<String, Object> params = new HashMap<>();
        params.put("gender", gender);
        params.put("isCertified", isCertified);
        params.put("minAge", minAge);
        params.put("maxAge", maxAge);
        params.put("province", province);
        params.put("city", city);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("isRealPerson", isRealPerson);
        return HttpBuilder.newInstance()
                .url(PATH_NEARBY)
                .params(params)
                .build(NearbyBean.class);
    }

    /**
     * Takes the same parameter set again, this time for the new-comer path, and decodes into
     * NewComerBean.
     */
    public static Single<NewComerBean> newComer(int gender, Boolean isCertified, Integer minAge, Integer maxAge, String province, String city, int pageNo, int pageSize, Boolean isRealPerson) {
        Map<String, Object> params = new HashMap<>();
        params.put("gender", gender);
        params.put("isCertified", isCertified);
        params.put("minAge", minAge);
        params.put("maxAge", maxAge);
        params.put("province", province);
        params.put("city", city);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("isRealPerson", isRealPerson);
        return HttpBuilder.newInstance()
                .url(PATH_NEW_COMER)
                .params(params)
                .build(NewComerBean.class);
    }

    /**
     * Takes no parameters. The reply is decoded into FateBean, whose users list holds plain user
     * ids.
     */
    public static Single<FateBean> fate() {
        return HttpBuilder.newInstance()
                .url(PATH_FATE)
                .build(FateBean.class);
    }

    /**
     * userId goes into the params map as a boxed Long: HttpConverter reads it back from there
     * when the reply says not enough money.
     */
    public static Single<GiftShopBean> giftShop(long userId, long giftId, int num, int priceType) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // giftId autoboxes to a Long, and num and priceType to Integers. None of them is checked
        // here, so a num of 0 or below is sent as given.
        params.put("giftId", giftId);
        params.put("num", num);
        params.put("priceType", priceType);
        return HttpBuilder.newInstance()
                .url(PATH_GIFT_SHOP)
                .params(params)
                .build(GiftShopBean.class);
    }

    /**
     * Uses the same four keys and value types as giftShop, but sends them to the bag path and
     * decodes into GiftBagBean.
     */
    public static Single<GiftBagBean> giftBag(long userId, long giftId, int num, int priceType) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("giftId", giftId);
        params.put("num", num);
        params.put("priceType", priceType);
        return HttpBuilder.newInstance()
                .url(PATH_GIFT_BAG)
                .params(params)
                .build(GiftBagBean.class);
    }

    /**
     * Sends only the target userId and decodes the reply's interacted flag into
     * InteractionStatusBean.
     */
    public static Single<InteractionStatusBean> interactionStatus(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_INTERACTION_STATUS)
                .params(params)
                .build(InteractionStatusBean.class);
    }
}
