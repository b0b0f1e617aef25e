package com.evdarex.datacenter.event;

/**
 * A user was added to or removed from the black list (MQTT type 14017); parsed from the notify.
 */
public class BlackOPTEvent {
    private int type;
    private Data data;

    public int getType() {
        return type;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private long userId;
        /**
         * 1 added to the black list, 0 removed.
         */
        private int opt;

        public long getUserId() {
            return userId;
        }

        public int getOpt() {
            return opt;
        }
    }
}
