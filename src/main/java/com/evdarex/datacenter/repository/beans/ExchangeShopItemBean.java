/*
 * Carries one goods of the exchange shop as a plain mutable bean: id, name, icon, description and
 * price, each with a getter and setter that store the value as given without any checks.
 */
package com.evdarex.datacenter.repository.beans;

/**
 * A goods entry of the exchange shop (prices in the shop's coin).
 */
public class ExchangeShopItemBean {
    private long id;
    private String name;
    private String icon;
    private String desc;
    /**
     * Price is a whole long count of the shop's coin, unlike the double yuan prices of the
     * recharge goods; setPrice accepts any value, zero or negative included.
     */
    private long price;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }
}
