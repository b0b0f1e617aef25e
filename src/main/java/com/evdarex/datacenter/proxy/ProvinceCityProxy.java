/*
 * Loads the province and city list from an app asset on the first getData call and caches it for
 * the process. Gson maps it to a list of ProvinceCityBean.
 */
package com.evdarex.datacenter.proxy;

import android.text.TextUtils;

import com.blankj.utilcode.util.ResourceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdarex.datacenter.proxy.beans.ProvinceCityBean;

import java.util.Collections;
import java.util.List;

/**
 * The provinces and cities shipped with the app (assets/app/province_city.json, a list of
 * {"name", "cities"}), read once.
 */
public class ProvinceCityProxy {
    private static final String ASSET = "app/province_city.json";
    private static volatile ProvinceCityProxy sInstance;

    /**
     * Null means not loaded yet; once set it is returned as is.
     */
    private List<ProvinceCityBean> mData;

    private ProvinceCityProxy() {
    }

    public static ProvinceCityProxy getInstance() {
        if (sInstance == null) {
            synchronized (ProvinceCityProxy.class) {
                if (sInstance == null) {
                    sInstance = new ProvinceCityProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Empty when the app ships no list.
     */
    public synchronized List<ProvinceCityBean> getData() {
        // synchronized with the null check, so the asset is read and parsed once even if several
        // threads call at the same time.
        if (mData == null) {
            String json = ResourceUtils.readAssets2String(ASSET, "UTF-8");
            // The anonymous TypeToken subclass keeps the generic type List<ProvinceCityBean>,
            // which Gson needs because a plain List.class loses the element type.
            mData = TextUtils.isEmpty(json) ? Collections.emptyList()
                    : new Gson().fromJson(json, new TypeToken<List<ProvinceCityBean>>() {
            }.getType());
        }
        return mData;
    }
}
