package com.evdarex.datacenter.repository.beans;

/**
 * A resource whose like status is asked: the owner, the resource type and its url.
 */
public class MoLiaoGetResLikeStatusParamBean {
    private final long userId;
    private final int type;
    private final String url;

    public MoLiaoGetResLikeStatusParamBean(long userId, int type, String url) {
        this.userId = userId;
        this.type = type;
        this.url = url;
    }

    public long getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
