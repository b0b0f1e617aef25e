package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

/**
 * What the golden eggs broken at once held: gifts put into the bag.
 */
public class EggSmashBean {
    private GiftBean[] gifts;

    public GiftBean[] getGifts() {
        return gifts;
    }

    public static class GiftBean {
        private long id;
        private String name;
        private int num;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getNum() {
            return num;
        }
    }
}
