package com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans;

public class ParentInfo {
    private Integer parentId;

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
