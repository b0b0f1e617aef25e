/*
 * Mutable holder of the WeChat app id and secret and the QQ app id. Each field stays null until
 * its setter runs, and Third reads the fields to choose its error messages.
 */
package com.evdarex.third;

/**
 * The app's ids at WeChat and QQ, handed to {@link Third#init(Config)}.
 */
public class Config {
    private String weChatAppId;
    private String weChatAppSecret;
    private String qqAppId;

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public void setWeChatAppId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
    }

    public String getWeChatAppSecret() {
        return weChatAppSecret;
    }

    public void setWeChatAppSecret(String weChatAppSecret) {
        this.weChatAppSecret = weChatAppSecret;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }
}
