/*
 * Wraps a received system notify in a final field so subscribers read it through getData.
 */
package com.evdarex.datacenter.event;

/**
 * A system notify was received and stored.
 */
public class ResolvedSystemNotifyAddedEvent {
    private final ResolvedSystemNotify data;

    public ResolvedSystemNotifyAddedEvent(ResolvedSystemNotify data) {
        this.data = data;
    }

    public ResolvedSystemNotify getData() {
        return data;
    }

    /**
     * Holds only the notify's content text, set once by its constructor; it has no other fields.
     */
    public static class ResolvedSystemNotify {
        private final String content;

        public ResolvedSystemNotify(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
