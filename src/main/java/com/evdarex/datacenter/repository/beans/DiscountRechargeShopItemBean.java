/*
 * Holds one discounted recharge goods as a plain mutable bean: its id, name, the price now asked
 * and the price before the discount, each with a getter and setter and no checks.
 */
package com.evdarex.datacenter.repository.beans;

/**
 * A discounted recharge goods (prices in yuan).
 */
public class DiscountRechargeShopItemBean {
    private long id;
    private String name;
    /**
     * Both prices are doubles so fractional yuan amounts fit; the bean does no rounding and never
     * compares price with originPrice.
     */
    private double price;
    private double originPrice;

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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(double originPrice) {
        this.originPrice = originPrice;
    }
}
