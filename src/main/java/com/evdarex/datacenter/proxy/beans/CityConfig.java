package com.evdarex.datacenter.proxy.beans;

import java.util.List;

/**
 * The administrative regions: every province with its cities.
 */
public class CityConfig {
    private List<ProvinceCityBean> provinces;

    public List<ProvinceCityBean> getProvinces() {
        return provinces;
    }

    public void setProvinces(List<ProvinceCityBean> provinces) {
        this.provinces = provinces;
    }
}
