/*
 * Holds one certifyId string from the reply; it stays null until set.
 */
package com.evdarex.datacenter.http.modules.base.user.certify.beans;

public class IDBean {
    private String certifyId;

    public String getCertifyId() {
        return certifyId;
    }

    public void setCertifyId(String certifyId) {
        this.certifyId = certifyId;
    }
}
