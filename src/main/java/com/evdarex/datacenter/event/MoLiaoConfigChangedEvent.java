package com.evdarex.datacenter.event;

import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;

/**
 * The hall config was fetched; oldConfig is null for the first one.
 */
public class MoLiaoConfigChangedEvent {
    private final ConfigBean oldConfig;
    private final ConfigBean newConfig;

    public MoLiaoConfigChangedEvent(ConfigBean oldConfig, ConfigBean newConfig) {
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
    }

    public ConfigBean getOldConfig() {
        return oldConfig;
    }

    public ConfigBean getNewConfig() {
        return newConfig;
    }
}
