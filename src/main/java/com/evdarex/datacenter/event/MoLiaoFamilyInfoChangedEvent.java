/*
 * Carries the families whose id, name or portrait changed, as a list of family beans fixed at
 * construction and returned unchanged by the getter.
 */
package com.evdarex.datacenter.event;

import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean;
import java.util.List;

/**
 * Id, name or portrait of families changed.
 */
public class MoLiaoFamilyInfoChangedEvent {
    private final List<BaseInfoBean.FamilyBean> data;

    public MoLiaoFamilyInfoChangedEvent(List<BaseInfoBean.FamilyBean> data) {
        this.data = data;
    }

    public List<BaseInfoBean.FamilyBean> getData() {
        return data;
    }
}
