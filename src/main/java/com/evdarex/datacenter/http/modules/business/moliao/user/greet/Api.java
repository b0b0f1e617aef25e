/*
 * Asks for the auto-greet config and reads the answer as a ConfigBean.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.greet;

import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean;

import io.reactivex.Single;

import org.json.JSONObject;

/**
 * Auto-greet endpoints.
 */
public class Api {
    private static final String PATH_CONFIG = "/api/user/greet/config";

    public static Single<ConfigBean> config() {
        // Sends an empty JSON object as the body, because new JSONObject().toString() yields {}
        // and no fields are put into it first.
        return HttpBuilder.newInstance()
                .url(PATH_CONFIG)
                .jsonParams(new JSONObject().toString())
                .build(ConfigBean.class);
    }
}
