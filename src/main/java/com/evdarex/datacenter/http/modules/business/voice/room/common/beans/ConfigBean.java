/*
 * Holds the room's hammer list as a plain bean, each hammer carrying an id and a type code. The
 * setter stores the given array itself, so later changes to that array show through here.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

/**
 * Room config: the hammers used in the room games.
 */
public class ConfigBean {
    /**
     * Null until setHammers is called.
     */
    private HammerBean[] hammers;

    public HammerBean[] getHammers() {
        return hammers;
    }

    public void setHammers(HammerBean[] hammers) {
        this.hammers = hammers;
    }

    /**
     * Static nested class, so a hammer can be built without an enclosing ConfigBean.
     */
    public static class HammerBean {
        private long id;
        /**
         * 0 gold, 1 silver, 2 copper.
         */
        private int type;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
