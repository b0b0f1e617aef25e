/*
 * Lazily created singleton that holds the intimacy LevelConfigBean on BaseDataProxy under
 * "proxy_mo_liao_intimacy_level_config". This is the intimacy package's LevelConfigBean, a
 * different type from the family proxy's bean of the same simple name. It adds no accessors and no
 * change event.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;

/**
 * The intimacy level config.
 */
public class MoLiaoIntimacyLevelConfigProxy extends BaseDataProxy<LevelConfigBean> {
    private static volatile MoLiaoIntimacyLevelConfigProxy sInstance;

    private MoLiaoIntimacyLevelConfigProxy() {
        super("proxy_mo_liao_intimacy_level_config", LevelConfigBean.class);
    }

    public static MoLiaoIntimacyLevelConfigProxy getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoIntimacyLevelConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoIntimacyLevelConfigProxy();
                }
            }
        }
        return sInstance;
    }
}
