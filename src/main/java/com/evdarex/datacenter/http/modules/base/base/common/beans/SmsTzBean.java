/*
 * Holds an open flag and a content string. open is false and content null until set.
 */
package com.evdarex.datacenter.http.modules.base.base.common.beans;

public class SmsTzBean {
    private boolean open;
    private String content;

    public boolean getOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
