package com.evdarex.third.beans;

/**
 * The WeChat user a WeChat login authorised: its ids and profile.
 */
public class WeChatTokenBean {
    private String openid;
    private String unionid;
    private String nickname;
    /**
     * 1 male, 2 female, 0 unknown.
     */
    private int sex;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
