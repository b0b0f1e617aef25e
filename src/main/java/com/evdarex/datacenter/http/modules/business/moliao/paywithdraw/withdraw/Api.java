/*
 * Asks for the withdrawal state. A new HttpBuilder gets only the state path and no parameters, and
 * the answer is parsed into a StateBean.
 */
package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.withdraw;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.withdraw.beans.StateBean;

import io.reactivex.Single;

/**
 * Withdrawal state.
 */
public class Api {
    private static final String PATH_STATE = "/api/trans/withdraw/state";

    public static Single<StateBean> state() {
        return HttpBuilder.newInstance()
                .url(PATH_STATE)
                .build(StateBean.class);
    }
}
