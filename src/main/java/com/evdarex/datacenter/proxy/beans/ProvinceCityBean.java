/*
 * Gson-mapped entry of the province list, holding a name and its city names. Fields are null when
 * the JSON leaves them out, so getCities may return null.
 */
package com.evdarex.datacenter.proxy.beans;

import java.util.List;

/**
 * A province and its cities.
 */
public class ProvinceCityBean {
    private String name;
    private List<String> cities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getCities() {
        return cities;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }
}
