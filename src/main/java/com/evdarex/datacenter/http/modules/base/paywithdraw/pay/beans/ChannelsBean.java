/*
 * Holds a list of pay channels, each with an id, a display name and an int type code, as plain
 * fields with getters and setters for a parser to fill.
 */
package com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans;

public class ChannelsBean {
    /**
     * Null until set; the array is kept and handed out by reference, not copied.
     */
    private ChannelBean[] channels;

    public ChannelBean[] getChannels() {
        return channels;
    }

    public void setChannels(ChannelBean[] channels) {
        this.channels = channels;
    }

    public static class ChannelBean {
        private long id;
        private String name;
        /**
         * 1 AliPay, 2 WeChat (both pay in their app), others pay on a web page.
         */
        private int type;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
