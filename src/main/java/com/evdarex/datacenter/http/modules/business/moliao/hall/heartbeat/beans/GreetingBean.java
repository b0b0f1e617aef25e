package com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans;

public class GreetingBean {
    /**
     * The greeting sent with the user's heartbeats; null when not set.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
