/*
 * Queries how many of given items the user holds and redeems exchange codes. Each method packs its
 * arguments into a fresh map, sends it through HttpBuilder to its own path and returns the parsed
 * bean in a Single.
 */
package com.evdarex.datacenter.http.modules.base.user.bags;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.bags.beans.ExchangeCardBean;
import com.evdarex.datacenter.http.modules.base.user.bags.beans.ItemsNumBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items held in the user's bag.
 */
public class Api {
    private static final String PATH_GET_ITEMS_NUM = "/api/user/bags/items/num";
    private static final String PATH_EXCHANGE_CARD = "/api/user/bags/exchange";

    public static Single<ItemsNumBean> getItemsNum(List<Long> itemIds) {
        Map<String, Object> params = new HashMap<>();
        // The list goes in whole as one value; each ItemsNumBean entry in the reply carries its
        // own id, so match counts by id.
        params.put("itemIds", itemIds);
        return HttpBuilder.newInstance()
                .url(PATH_GET_ITEMS_NUM)
                .params(params)
                .build(ItemsNumBean.class);
    }

    /**
     * Redeems a gift-bag exchange code; the bag's items go to the user's bag.
     */
    public static Single<ExchangeCardBean> exchangeCard(String code) {
        Map<String, Object> params = new HashMap<>();
        // The code is sent as passed, with no trimming or check here.
        params.put("code", code);
        return HttpBuilder.newInstance()
                .url(PATH_EXCHANGE_CARD)
                .params(params)
                .build(ExchangeCardBean.class);
    }
}
