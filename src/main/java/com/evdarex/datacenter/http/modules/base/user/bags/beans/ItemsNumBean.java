/*
 * Holds item counts as an array of id and num pairs, one per entry the reply returns.
 */
package com.evdarex.datacenter.http.modules.base.user.bags.beans;

public class ItemsNumBean {
    private ItemNumBean[] items;

    public ItemNumBean[] getItems() {
        return items;
    }

    public void setItems(ItemNumBean[] items) {
        this.items = items;
    }

    public static class ItemNumBean {
        private long id;
        /**
         * int count, 0 when the reply omits it.
         */
        private int num;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
