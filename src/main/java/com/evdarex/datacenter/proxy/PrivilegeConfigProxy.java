/*
 * Lazily created singleton that holds the privilege ConfigsBean on BaseDataProxy under
 * "proxy_privilege_config". Its changedEvent supplies a PrivilegeConfigChangedEvent.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.event.PrivilegeConfigChangedEvent;
import com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean;

/**
 * The privilege config.
 */
public class PrivilegeConfigProxy extends BaseDataProxy<ConfigsBean> {
    private static volatile PrivilegeConfigProxy sInstance;

    private PrivilegeConfigProxy() {
        super("proxy_privilege_config", ConfigsBean.class);
    }

    public static PrivilegeConfigProxy getInstance() {
        if (sInstance == null) {
            synchronized (PrivilegeConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new PrivilegeConfigProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns a new event whatever the old and new configs contain.
     */
    @Override
    Object changedEvent(ConfigsBean oldData, ConfigsBean newData) {
        return new PrivilegeConfigChangedEvent();
    }
}
