/*
 * Lazily created singleton holding a CityConfig built on the first getData call from
 * ProvinceCityProxy's data; the result is cached in memory only and is not rebuilt after that
 * first call.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.proxy.beans.CityConfig;

/**
 * The administrative regions, built from the provinces and cities of ProvinceCityProxy.
 */
public class CityConfigProxy {
    private static volatile CityConfigProxy sInstance;

    private CityConfig mData;

    private CityConfigProxy() {
    }

    public static CityConfigProxy getInstance() {
        if (sInstance == null) {
            synchronized (CityConfigProxy.class) {
                if (sInstance == null) {
                    sInstance = new CityConfigProxy();
                }
            }
        }
        return sInstance;
    }

    public synchronized CityConfig getData() {
        if (mData == null) {
            // Built under the method's lock, so callers racing on the first call all get one
            // instance.
            mData = new CityConfig();
            mData.setProvinces(ProvinceCityProxy.getInstance().getData());
        }
        return mData;
    }
}
