package com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.PayOrderBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Orders of the virtual mall (goods bought with coins or through a pay channel).
 */
public class Api {
    private static final String PATH_SUBMIT_ORDER = "/api/trans/virtualmall/order/submit";

    /**
     * A null channelId is left out of the request; the order is then paid from the balance.
     */
    public static Single<PayOrderBean> submitOrder(long goodsId, int num, Long channelId) {
        Map<String, Object> params = new HashMap<>();
        params.put("goodsId", goodsId);
        params.put("num", num);
        params.put("channelId", channelId);
        return HttpBuilder.newInstance()
                .url(PATH_SUBMIT_ORDER)
                .params(params)
                .build(PayOrderBean.class);
    }
}
