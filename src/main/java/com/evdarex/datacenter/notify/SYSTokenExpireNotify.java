package com.evdarex.datacenter.notify;

/**
 * From the broker's "$SYS/tokenExpireNotice" topic: the token of this connection expires soon.
 */
public class SYSTokenExpireNotify {
    private String token;
    private long expireTime;

    public String getToken() {
        return token;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
