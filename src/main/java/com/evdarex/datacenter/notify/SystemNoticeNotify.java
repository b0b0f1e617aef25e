package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_SYSTEM_NOTICE}: a system notice to show.
 */
public class SystemNoticeNotify extends BaseNotify<SystemNoticeNotify.Data> {
    public static class Data {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
