/*
 * Lazily created singleton that stores the wealth level config in proxy_level_config through
 * BaseDataProxy; with the default changedEvent returning null, setData posts no event on its bus.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean;

/**
 * The wealth level config.
 */
public class LevelConfigProxy extends BaseDataProxy<ConfigsBean> {
    private static volatile LevelConfigProxy sInstance;

    private LevelConfigProxy() {
        super("proxy_level_config", ConfigsBean.class);
    }

    public static LevelConfigProxy getInstance() {
        if (sInstance == null) {
            synchronized (LevelConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new LevelConfigProxy();
                }
            }
        }
        return sInstance;
    }
}
