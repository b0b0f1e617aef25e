package com.evdarex.datacenter.repository.beans;

import java.util.List;

/**
 * A page of moments, newest first.
 */
public class MomentListBean {
    private List<MomentBean> moments;

    public List<MomentBean> getMoments() {
        return moments;
    }
}
