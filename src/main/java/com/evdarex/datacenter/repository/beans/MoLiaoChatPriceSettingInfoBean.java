/*
 * Holds a set of choosable options: a nullable tactics code and a list of ItemBean entries. Each
 * entry carries a description, a long value, a choosable flag and two nullable Boolean flags.
 * Everything is plain get/set with no validation or defaults beyond Java's own.
 */
package com.evdarex.datacenter.repository.beans;

import java.util.List;

public class MoLiaoChatPriceSettingInfoBean {

    private Integer tactics;
    private List<ItemBean> items;

    public Integer getTactics() {
        return tactics;
    }

    public void setTactics(Integer tactics) {
        this.tactics = tactics;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public List<ItemBean> getItems() {
        return items;
    }

    public static class ItemBean {

        private String desc;
        /**
         * The setter follows boolean property naming, setChoosable for isChoosable, which
         * bean-style mappers rely on.
         */
        private boolean isChoosable;
        private long value;
        /**
         * Boxed Booleans, so null is distinct from false. Unboxing one directly into a boolean
         * while it is unset throws NullPointerException.
         */
        private Boolean ratting;
        private Boolean tc;

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        public void setChoosable(boolean choosable) {
            isChoosable = choosable;
        }

        public boolean isChoosable() {
            return isChoosable;
        }

        public void setValue(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }

        public Boolean getRatting() {
            return ratting;
        }

        public void setRatting(Boolean ratting) {
            this.ratting = ratting;
        }

        public Boolean getTc() {
            return tc;
        }

        public void setTc(Boolean tc) {
            this.tc = tc;
        }
    }
}
