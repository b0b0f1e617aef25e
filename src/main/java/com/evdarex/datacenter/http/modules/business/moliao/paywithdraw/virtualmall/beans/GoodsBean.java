/*
 * Wraps the goods answer as an array of GoodsInfoBean entries, which is null until it is set.
 */
package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans;

public class GoodsBean {
    private GoodsInfoBean[] goods;

    public GoodsInfoBean[] getGoods() {
        return goods;
    }

    public void setGoods(GoodsInfoBean[] goods) {
        this.goods = goods;
    }
}
