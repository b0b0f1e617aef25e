/*
 * Fetches the goods of several shops in one request. getGoods wraps the id list in a parameter map
 * and hands the map, with the goods path, to a new HttpBuilder. It returns a Single typed to
 * GoodsBean.
 */
package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Goods of the virtual mall shops.
 */
public class Api {
    private static final String PATH_GET_GOODS = "/api/trans/virtualmall/goods";

    public static Single<GoodsBean> getGoods(List<Long> shopIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("shopIds", shopIds);
        return HttpBuilder.newInstance()
                .url(PATH_GET_GOODS)
                .params(params)
                .build(GoodsBean.class);
    }
}
