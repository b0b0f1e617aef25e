package com.evdarex.centralhub.services.config.beans;

/**
 * The server config document fetched from LocalConfigBean.getServerConfigUrl(): its addresses and
 * pages sit under "data".
 */
public class ServerConfigBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }
}
