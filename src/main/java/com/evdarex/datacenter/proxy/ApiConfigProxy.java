/*
 * Lazily created singleton that keeps the API config in the preferences file proxy_api_config
 * through BaseDataProxy; each setData posts an ApiConfigChangedEvent on the proxy's own bus,
 * carrying neither the old nor the new config, so listeners must read getData themselves.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.event.ApiConfigChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;

/**
 * The app config of the API server (MQTT topic, platform code...).
 */
public class ApiConfigProxy extends BaseDataProxy<ConfigBean> {
    private static volatile ApiConfigProxy sInstance;

    private ApiConfigProxy() {
        super("proxy_api_config", ConfigBean.class);
    }

    public static ApiConfigProxy getInstance() {
        if (sInstance == null) {
            synchronized (ApiConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new ApiConfigProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns a fresh event on every call, even when the new config equals the old one.
     */
    @Override
    Object changedEvent(ConfigBean oldData, ConfigBean newData) {
        return new ApiConfigChangedEvent();
    }
}
