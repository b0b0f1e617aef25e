/*
 * Gets the MQTT connection details for the logged-in user and reports the device location; each
 * call builds a new request with its own path and parameters. getMQTT returns MQTTBean, while
 * reportGPS returns an Optional around an empty bean, so only its success or failure matters.
 */
package com.evdarex.datacenter.http.modules.base.user.common;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.common.beans.MQTTBean;
import com.evdarex.datacenter.http.modules.base.user.common.beans.ReportGPSBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * MQTT connection info and location reports of the logged-in user.
 */
public class Api {
    private static final String PATH_GET_MQTT = "/api/user/common/mqtt";
    private static final String PATH_REPORT_GPS = "/api/user/common/gps";

    /**
     * online picks the online (clean session) or the offline connection info.
     */
    public static Single<MQTTBean> getMQTT(boolean online) {
        Map<String, Object> params = new HashMap<>();
        params.put("online", online);
        return HttpBuilder.newInstance()
                .url(PATH_GET_MQTT)
                .params(params)
                .build(MQTTBean.class);
    }

    public static Single<Optional<ReportGPSBean>> reportGPS(double longitude, double latitude) {
        Map<String, Object> params = new HashMap<>();
        // Longitude comes before latitude in the signature; swapping the arguments at a call site
        // sends wrong coordinates without any error.
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return HttpBuilder.newInstance()
                .url(PATH_REPORT_GPS)
                .params(params)
                .buildOptional(ReportGPSBean.class);
    }
}
