package com.evdarex.third.beans;

/**
 * The QQ user a QQ login authorised.
 */
public class QQTokenBean {
    private String openid;
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
