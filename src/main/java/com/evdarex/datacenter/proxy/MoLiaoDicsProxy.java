/*
 * Keeps the server's dictionary bean as a lazily created singleton on BaseDataProxy under the key
 * "proxy_mo_liao_dics". getDics and setDics are typed wrappers over getData and setData, and
 * changedEvent supplies this proxy's own change event.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.event.MoLiaoDicsChangedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.DicsBean;

/**
 * The dictionaries of the server (option lists of the profile).
 */
public class MoLiaoDicsProxy extends BaseDataProxy<DicsBean> {
    /**
     * volatile, so the double-checked getInstance never gives another thread a partly built
     * instance.
     */
    private static volatile MoLiaoDicsProxy sInstance;

    private MoLiaoDicsProxy() {
        super("proxy_mo_liao_dics", DicsBean.class);
    }

    public static MoLiaoDicsProxy getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoDicsProxy.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoDicsProxy();
                }
            }
        }
        return sInstance;
    }

    public DicsBean getDics() {
        return getData();
    }

    public void setDics(DicsBean dics) {
        setData(dics);
    }

    /**
     * Returns a fresh MoLiaoDicsChangedEvent whatever the old and new beans hold, so it signals
     * only that a change happened.
     */
    @Override
    Object changedEvent(DicsBean oldData, DicsBean newData) {
        return new MoLiaoDicsChangedEvent();
    }
}
