package com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans;

public class ParentInfo {
    private Long parentId;

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
