/*
 * Holds one mall item: its id, name, icon, description text and price, each read and written
 * through plain accessors.
 */
package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans;

public class GoodsInfoBean {
    private long id;
    private String name;
    private String icon;
    private String desc;
    /**
     * Because this is a double, a decimal price such as 0.1 is held only approximately, and adding
     * several prices can leave tiny fractional errors.
     */
    private double price;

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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
