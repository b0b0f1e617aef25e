package com.evdarex.datacenter.repository.beans;

/**
 * The goods that exchanges coins for diamonds; price is coins per diamond.
 */
public class LiaoBi2DiamondExchangeItemBean {
    private long id;
    private long price;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }
}
