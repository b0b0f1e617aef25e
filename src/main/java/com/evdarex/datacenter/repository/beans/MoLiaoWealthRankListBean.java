package com.evdarex.datacenter.repository.beans;

import java.util.List;

public class MoLiaoWealthRankListBean {
    private List<ItemBean> items;

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    /**
     * A row of the wealth rank: the fields of a charm rank row.
     */
    public static class ItemBean extends MoLiaoCharmRankListBean.ItemBean {
    }
}
