package com.evdarex.datacenter.event;

/**
 * The server asks for a security token of the given business id.
 */
public class ReportSecurityTokenEvent {
    private final String bizId;

    public ReportSecurityTokenEvent(String bizId) {
        this.bizId = bizId;
    }

    public String getBizId() {
        return bizId;
    }
}
