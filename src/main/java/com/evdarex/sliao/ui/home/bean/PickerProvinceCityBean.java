package com.evdarex.sliao.ui.home.bean;

import com.blankj.utilcode.util.Utils;
import com.contrarywind.interfaces.IPickerViewData;
import com.evdarex.datacenter.proxy.beans.ProvinceCityBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A province or city of the region wheels, from the provinces and cities the app ships. With
 * "all", the province list starts with an "all" entry and each city list starts with one (meaning
 * the whole province); the city lists are indexed like the province list.
 */
public class PickerProvinceCityBean implements IPickerViewData {
    private final String provinceAndCityName;

    public PickerProvinceCityBean(String provinceAndCityName) {
        this.provinceAndCityName = provinceAndCityName;
    }

    public static List<PickerProvinceCityBean> getPickerProvinceData(boolean withAll) {
        List<PickerProvinceCityBean> list = new ArrayList<>();
        if (withAll) {
            list.add(all());
        }
        for (ProvinceCityBean province : CommonRepository.getInstance().getProvinceCity()) {
            list.add(new PickerProvinceCityBean(province.getName()));
        }
        return list;
    }

    public static List<List<PickerProvinceCityBean>> getPickerCityData(boolean withAll) {
        List<List<PickerProvinceCityBean>> list = new ArrayList<>();
        if (withAll) {
            list.add(Collections.singletonList(all()));
        }
        for (ProvinceCityBean province : CommonRepository.getInstance().getProvinceCity()) {
            List<PickerProvinceCityBean> cities = new ArrayList<>();
            if (withAll) {
                cities.add(all());
            }
            if (province.getCities() != null) {
                for (String city : province.getCities()) {
                    cities.add(new PickerProvinceCityBean(city));
                }
            }
            list.add(cities);
        }
        return list;
    }

    private static PickerProvinceCityBean all() {
        return new PickerProvinceCityBean(Utils.getApp().getString(R.string.app_home_user_screen_age_all));
    }

    public String getProvinceAndCityName() {
        return provinceAndCityName;
    }

    @Override
    public String getPickerViewText() {
        return provinceAndCityName;
    }
}
