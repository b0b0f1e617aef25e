/*
 * Lazily created singleton storing the hall config in proxy_mo_liao_config through BaseDataProxy;
 * unlike ApiConfigProxy, its change event carries both configs so that listeners can compare them.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.event.MoLiaoConfigChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;

/**
 * The hall config (gifts, prices...); a change posts the old and the new config.
 */
public class MoLiaoConfigProxy extends BaseDataProxy<ConfigBean> {
    private static volatile MoLiaoConfigProxy sInstance;

    private MoLiaoConfigProxy() {
        super("proxy_mo_liao_config", ConfigBean.class);
    }

    public static MoLiaoConfigProxy getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoConfigProxy();
                }
            }
        }
        return sInstance;
    }

    @Override
    Object changedEvent(ConfigBean oldData, ConfigBean newData) {
        // oldData is null when nothing was ever stored, so the first setData posts an event with a
        // null old config.
        return new MoLiaoConfigChangedEvent(oldData, newData);
    }
}
