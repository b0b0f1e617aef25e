package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

public class SelfFamilyBean {
    /**
     * 0 when the user is in no family.
     */
    private long familyId;

    public long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }
}
