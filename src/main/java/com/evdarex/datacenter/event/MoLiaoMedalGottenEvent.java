/*
 * Carries the medal the self user got; ConfigBean here is the medal package's class, not the hall
 * ConfigBean used elsewhere.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;

/**
 * The self user got a medal.
 */
public class MoLiaoMedalGottenEvent {
    private final ConfigBean.MedalBean data;

    public MoLiaoMedalGottenEvent(ConfigBean.MedalBean data) {
        this.data = data;
    }

    public ConfigBean.MedalBean getData() {
        return data;
    }
}
