/*
 * Holds lvUnlock, a tips text and a price range. All are boxed types, so each may be null when
 * absent and must be checked before unboxing. Nothing here keeps minPrice at or below maxPrice.
 */
package com.evdarex.datacenter.http.modules.base.base.common.beans;

public class WxPriceBean {
    private Integer lvUnlock;
    private String settingTips;
    private Long minPrice;
    private Long maxPrice;

    public Integer getLvUnlock() {
        return lvUnlock;
    }

    public void setLvUnlock(Integer lvUnlock) {
        this.lvUnlock = lvUnlock;
    }

    public String getSettingTips() {
        return settingTips;
    }

    public void setSettingTips(String settingTips) {
        this.settingTips = settingTips;
    }

    public Long getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Long minPrice) {
        this.minPrice = minPrice;
    }

    public Long getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(Long maxPrice) {
        this.maxPrice = maxPrice;
    }
}
