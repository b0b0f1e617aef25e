/*
 * Lazily created singleton that holds the medal ConfigBean on BaseDataProxy under
 * "proxy_mo_liao_medal_config". It has no accessors or change event beyond those of the base
 * class.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;

/**
 * The medal config.
 */
public class MoLiaoMedalConfigProxy extends BaseDataProxy<ConfigBean> {
    private static volatile MoLiaoMedalConfigProxy sInstance;

    private MoLiaoMedalConfigProxy() {
        super("proxy_mo_liao_medal_config", ConfigBean.class);
    }

    public static MoLiaoMedalConfigProxy getInstance() {
        // Double-checked: the volatile field lets later calls skip the lock once an instance
        // exists.
        if (sInstance == null) {
            synchronized (MoLiaoMedalConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoMedalConfigProxy();
                }
            }
        }
        return sInstance;
    }
}
