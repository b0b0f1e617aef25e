package com.evdarex.datacenter.http.modules.base.user.bags.beans;

/**
 * A redeemed gift bag: type 0 the new-user bag, 1 a welfare bag, and the bag's name.
 */
public class ExchangeCardBean {
    private int type;
    private String name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
