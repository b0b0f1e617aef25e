/*
 * Holds the answer of the hammer request as an array of items, and each item pairs a long id with
 * an int count.
 */
package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge.beans;

public class HammerBean {
    /**
     * Stays null until setItems runs or a parser fills it, so check it for null before iterating.
     */
    private ItemBean[] items;

    public ItemBean[] getItems() {
        return items;
    }

    public void setItems(ItemBean[] items) {
        this.items = items;
    }

    public static class ItemBean {
        private long id;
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
