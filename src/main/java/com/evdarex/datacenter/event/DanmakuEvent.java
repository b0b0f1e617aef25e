package com.evdarex.datacenter.event;

/**
 * A danmaku (MQTT type 2001014) to show over the main screen; parsed from the notify.
 */
public class DanmakuEvent {
    private int type;
    private DanMuData data;

    public int getType() {
        return type;
    }

    public DanMuData getData() {
        return data;
    }

    public static class DanMuData {
        private String content;
        /**
         * Text colour as "#RRGGBB"; null for the default.
         */
        private String color;

        public String getContent() {
            return content;
        }

        public String getColor() {
            return color;
        }
    }
}
