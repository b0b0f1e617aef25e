/*
 * Lazily created singleton that stores the charm level config in proxy_charm_level_config through
 * BaseDataProxy; it keeps the base changedEvent, which returns null, so setData posts no event.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean;

/**
 * The charm level config.
 */
public class CharmLevelConfigProxy extends BaseDataProxy<ConfigsBean> {
    private static volatile CharmLevelConfigProxy sInstance;

    private CharmLevelConfigProxy() {
        super("proxy_charm_level_config", ConfigsBean.class);
    }

    public static CharmLevelConfigProxy getInstance() {
        if (sInstance == null) {
            synchronized (CharmLevelConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new CharmLevelConfigProxy();
                }
            }
        }
        return sInstance;
    }
}
