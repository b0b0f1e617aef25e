/*
 * One like-status query. Gson writes its four fields as id, userId, type and url in the status
 * request body, so these field names are the JSON keys that are sent.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans;

public class StatusParamBean {
    private long id;
    private long userId;
    private int type;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
