/*
 * Builds the requests for the base endpoints: dictionary data, remote config, local config and
 * phone verification. Each method starts a fresh HttpBuilder, sets one of the path constants,
 * optionally attaches a parameter map, and returns the Single that build gives for the named bean
 * class. Calls share no state, because the class holds only constant paths.
 */
package com.evdarex.datacenter.http.modules.business.moliao.base.common;

import android.text.TextUtils;

import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.DicsBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class Api {
    private static final String PATH_DICS = "/api/base/dics";
    private static final String PATH_CONFIG = "/api/base/config";
    private static final String PATH_LOCAL_CONFIG = "/api/base/config/local";
    private static final String PATH_VERIFY = "/api/base/verify";

    public static Single<DicsBean> dics() {
        return HttpBuilder
                .newInstance()
                .url(PATH_DICS)
                .build(DicsBean.class);
    }

    public static Single<ConfigBean> getConfig() {
        return HttpBuilder
                .newInstance()
                .url(PATH_CONFIG)
                .build(ConfigBean.class);
    }

    /**
     * phone and packageName are always put, even when null. The three captcha and config arguments
     * are put only when TextUtils.isEmpty is false, so both null and "" leave the key out. For
     * example, getVerify(pkg, phone, null, "", "k") sends a map with just phone, packageName and
     * cfgKey.
     */
    public static Single<VerifyBean> getVerify(String packageName, String phone, String captchaId, String captchaCode, String cfgKey) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("packageName", packageName);
        if (!TextUtils.isEmpty(captchaId)) {
            map.put("captchaId", captchaId);
        }
        if (!TextUtils.isEmpty(captchaCode)) {
            map.put("captchaCode", captchaCode);
        }
        if (!TextUtils.isEmpty(cfgKey)) {
            map.put("cfgKey", cfgKey);
        }
        return HttpBuilder
                .newInstance()
                .url(PATH_VERIFY)
                .params(map)
                .build(VerifyBean.class);
    }

    public static Single<LocalConfigBean> getLocalConfig() {
        return HttpBuilder
                .newInstance()
                .url(PATH_LOCAL_CONFIG)
                .build(LocalConfigBean.class);
    }
}
