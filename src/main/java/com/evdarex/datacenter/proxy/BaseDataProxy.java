package com.evdarex.datacenter.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.datacenter.utils.EventBusUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * One piece of server data kept in memory and in the app's preferences, so that it survives a
 * restart. setData posts the event that changedEvent gives on the proxy's own bus.
 */
abstract class BaseDataProxy<T> {
    private static final String KEY_DATA = "data";

    private final EventBus mEventBus = EventBusUtil.newInstance();
    private final SharedPreferences mPreferences;
    private final Class<T> mClass;
    private T mData;
    private boolean mLoaded;

    BaseDataProxy(String name, Class<T> clazz) {
        mPreferences = Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
        mClass = clazz;
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    /**
     * Null until the data was fetched once.
     */
    public synchronized T getData() {
        if (!mLoaded) {
            String json = mPreferences.getString(KEY_DATA, null);
            mData = json == null ? null : new Gson().fromJson(json, mClass);
            mLoaded = true;
        }
        return mData;
    }

    public void setData(T data) {
        T oldData;
        synchronized (this) {
            oldData = getData();
            mData = data;
            mPreferences.edit().putString(KEY_DATA, new Gson().toJson(data)).apply();
        }
        Object event = changedEvent(oldData, data);
        if (event != null) {
            mEventBus.post(event);
        }
    }

    /**
     * The event that tells of new data, or null for none.
     */
    Object changedEvent(T oldData, T newData) {
        return null;
    }
}
