/*
 * Each method builds a new HttpBuilder and gives it only a relative path, with no parameters. It
 * returns a Single typed to the bean that the answer is parsed into. The two requests share no
 * state, so they can be made in any order or at the same time.
 */
package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge.beans.FirstRechargeDiscountBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge.beans.HammerBean;

import io.reactivex.Single;

/**
 * Recharge records and the first-recharge offer.
 */
public class Api {
    private static final String PATH_HAMMER = "/api/trans/recharge/hammer";
    private static final String PATH_FIRST_RECHARGE_DISCOUNT = "/api/trans/recharge/first_discount";

    public static Single<HammerBean> hammer() {
        return HttpBuilder.newInstance()
                .url(PATH_HAMMER)
                .build(HammerBean.class);
    }

    public static Single<FirstRechargeDiscountBean> firstRechargeDiscount() {
        return HttpBuilder.newInstance()
                .url(PATH_FIRST_RECHARGE_DISCOUNT)
                .build(FirstRechargeDiscountBean.class);
    }
}
