package com.evdarex.datacenter.repository.beans;

/**
 * The unread count of the greeting conversations and the preview text shown with it.
 */
public class CustomUnreadInfo {
    private String content;
    private final int count;

    public CustomUnreadInfo(String content, int count) {
        this.content = content;
        this.count = count;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }
}
