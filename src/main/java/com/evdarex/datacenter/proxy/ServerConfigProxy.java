package com.evdarex.datacenter.proxy;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.DataBean;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.datacenter.event.ServerConfigChangedEvent;

import okhttp3.HttpUrl;

/**
 * The server config (API host, web pages, update info) fetched from the local config's server
 * config URL.
 */
public class ServerConfigProxy extends BaseDataProxy<ServerConfigBean> {
    private static volatile ServerConfigProxy sInstance;

    private ServerConfigProxy() {
        super("proxy_server_config", ServerConfigBean.class);
    }

    public static ServerConfigProxy getInstance() {
        if (sInstance == null) {
            synchronized (ServerConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new ServerConfigProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Before the first fetch, the API host is taken to be the host that serves the server config
     * (scheme, host and port of the local config's server config URL).
     */
    @Override
    public synchronized ServerConfigBean getData() {
        ServerConfigBean data = super.getData();
        if (data == null) {
            HttpUrl url = HttpUrl.get(CentralHub.getService(IConfigProvider.class).getLocalConfig().getServerConfigUrl());
            DataBean dataBean = new DataBean();
            dataBean.setApiServer(url.scheme() + "://" + url.host() + ":" + url.port());
            data = new ServerConfigBean();
            data.setData(dataBean);
        }
        return data;
    }

    @Override
    Object changedEvent(ServerConfigBean oldData, ServerConfigBean newData) {
        return new ServerConfigChangedEvent();
    }
}
