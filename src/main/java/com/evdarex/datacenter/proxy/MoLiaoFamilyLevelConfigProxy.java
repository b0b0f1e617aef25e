/*
 * Lazily created singleton that holds the family LevelConfigBean on BaseDataProxy under
 * "proxy_mo_liao_family_level_config". It adds no accessors and no changedEvent override of its
 * own.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean;

/**
 * The family level config.
 */
public class MoLiaoFamilyLevelConfigProxy extends BaseDataProxy<LevelConfigBean> {
    private static volatile MoLiaoFamilyLevelConfigProxy sInstance;

    private MoLiaoFamilyLevelConfigProxy() {
        super("proxy_mo_liao_family_level_config", LevelConfigBean.class);
    }

    public static MoLiaoFamilyLevelConfigProxy getInstance() {
        // The lock is taken only when the first check sees null; the second check stops two racing
        // threads from each building an instance.
        if (sInstance == null) {
            synchronized (MoLiaoFamilyLevelConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoFamilyLevelConfigProxy();
                }
            }
        }
        return sInstance;
    }
}
