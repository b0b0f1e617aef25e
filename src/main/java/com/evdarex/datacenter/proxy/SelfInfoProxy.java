/*
 * Holds the logged-in user's SelfInfo on BaseDataProxy under "proxy_self_info". Getters are
 * null-safe and return null when nothing is stored. Each setter takes the stored bean, or a new
 * empty one, changes one field and hands the whole bean back to setData. setInfo and setFamilyId
 * also post their own event on the base class's bus after storing.
 */
package com.evdarex.datacenter.proxy;

import com.evdarex.datacenter.event.SelfFamilyIdChangedEvent;
import com.evdarex.datacenter.event.SelfInfoChangedEvent;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

/**
 * The session of the logged-in user (SelfInfo), kept across restarts until logout clears it.
 */
public class SelfInfoProxy extends BaseDataProxy<SelfInfo> {
    private static volatile SelfInfoProxy sInstance;

    private SelfInfoProxy() {
        super("proxy_self_info", SelfInfo.class);
    }

    public static SelfInfoProxy getInstance() {
        if (sInstance == null) {
            synchronized (SelfInfoProxy.class) {
                if (sInstance == null) {
                    sInstance = new SelfInfoProxy();
                }
            }
        }
        return sInstance;
    }

    public String getToken() {
        SelfInfo data = getData();
        return data == null ? null : data.getToken();
    }

    public void setToken(String token) {
        // Falls back to a new SelfInfo, so a token can be set before any session exists.
        SelfInfo data = current();
        data.setToken(token);
        setData(data);
    }

    public SelfInfo.Info getInfo() {
        SelfInfo data = getData();
        return data == null ? null : data.getInfo();
    }

    public void setInfo(SelfInfo.Info info) {
        SelfInfo data = current();
        data.setInfo(info);
        setData(data);
        // Posted after setData, so subscribers that read getInfo see the new value.
        getEventBus().post(new SelfInfoChangedEvent());
    }

    public Long getFamilyId() {
        SelfInfo data = getData();
        return data == null ? null : data.getFamilyId();
    }

    public void setFamilyId(long familyId) {
        SelfInfo data = current();
        // no family (id 0) is kept as null, as the conversation list reads it
        data.setFamilyId(familyId > 0 ? familyId : null);
        setData(data);
        getEventBus().post(new SelfFamilyIdChangedEvent());
    }

    /**
     * Forgets the session (logout).
     */
    public void clear() {
        // An empty SelfInfo is stored rather than null, so getToken, getInfo and getFamilyId
        // return null through its unset fields. No SelfInfoChangedEvent is posted here.
        setData(new SelfInfo());
    }

    private SelfInfo current() {
        SelfInfo data = getData();
        return data == null ? new SelfInfo() : data;
    }
}
