package com.evdarex.datacenter.notify;

/**
 * From the broker's "$SYS/tokenInvalidNotice" topic: the token of this connection is no longer
 * valid.
 */
public class SYSTokenInvalidNotify {
    private String token;

    public String getToken() {
        return token;
    }
}
