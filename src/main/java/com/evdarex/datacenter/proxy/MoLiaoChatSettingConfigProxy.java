/*
 * Lazily created singleton that keeps the chat price setting config in
 * proxy_mo_liao_chat_setting_config through BaseDataProxy. It does not override changedEvent, so
 * setData only stores the config and posts nothing.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean;

/**
 * The chat price setting config.
 */
public class MoLiaoChatSettingConfigProxy extends BaseDataProxy<ConfigBean> {
    private static volatile MoLiaoChatSettingConfigProxy sInstance;

    private MoLiaoChatSettingConfigProxy() {
        super("proxy_mo_liao_chat_setting_config", ConfigBean.class);
    }

    public static MoLiaoChatSettingConfigProxy getInstance() {
        if (sInstance == null) {
            synchronized (MoLiaoChatSettingConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new MoLiaoChatSettingConfigProxy();
                }
            }
        }
        return sInstance;
    }
}
