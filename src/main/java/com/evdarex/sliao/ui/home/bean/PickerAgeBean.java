/*
 * Builds the entries for an age picker wheel. Each call to getAgeBeanData creates a new list: the
 * "all" entry comes first, with a null id and the localized text, and it is followed by one entry
 * per age, using the age as both id and text. The wheel shows getPickerViewText, which returns the
 * same string as getContext.
 */
package com.evdarex.sliao.ui.home.bean;

import com.blankj.utilcode.util.Utils;
import com.contrarywind.interfaces.IPickerViewData;
import com.evdarex.sliao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the age wheels: index 0 is "all" (no id), then the ages from 18 to 60.
 */
public class PickerAgeBean implements IPickerViewData {
    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 60;

    /**
     * Null only for the "all" entry, so callers can treat a null id as "no age filter".
     */
    private final Integer id;
    private final String context;

    public PickerAgeBean(Integer id, String context) {
        this.id = id;
        this.context = context;
    }

    public static List<PickerAgeBean> getAgeBeanData() {
        // The capacity is every age from MIN_AGE to MAX_AGE inclusive plus the "all" entry: 60 -
        // 18 + 1 + 1 = 44.
        List<PickerAgeBean> list = new ArrayList<>(MAX_AGE - MIN_AGE + 2);
        list.add(new PickerAgeBean(null, Utils.getApp().getString(R.string.app_home_user_screen_age_all)));
        for (int age = MIN_AGE; age <= MAX_AGE; age++) {
            list.add(new PickerAgeBean(age, String.valueOf(age)));
        }
        return list;
    }

    public Integer getId() {
        return id;
    }

    public String getContext() {
        return context;
    }

    @Override
    public String getPickerViewText() {
        return context;
    }
}
