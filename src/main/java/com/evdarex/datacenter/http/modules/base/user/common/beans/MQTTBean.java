/*
 * Holds what a client needs to reach an MQTT broker: server address, port, client id, username,
 * token and an expiry time.
 */
package com.evdarex.datacenter.http.modules.base.user.common.beans;

public class MQTTBean {
    private String serverUrl;
    /**
     * The port is a String, so callers must parse it where a number is needed.
     */
    private String port;
    private String clientId;
    private String username;
    private String token;
    /**
     * The unit of this long is not fixed in this class; compare it with the clock only in the unit
     * the server uses.
     */
    private long expireTime;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
