package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

public class CouponInfo {
    private String title;
    private String tips;
    /**
     * Call coupons held.
     */
    private Integer coupon;
    /**
     * Free call minutes of the VIP.
     */
    private Integer vipFree;
    /**
     * Coupon minutes usable for this call.
     */
    private Integer canUseCoupon;
    /**
     * Price multiplier, e.g. 0.8.
     */
    private Double discount;
    /**
     * True when there is no benefit to show; the dialog then hides the row.
     */
    private boolean isNull;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public Integer getCoupon() {
        return coupon;
    }

    public void setCoupon(Integer coupon) {
        this.coupon = coupon;
    }

    public Integer getVipFree() {
        return vipFree;
    }

    public void setVipFree(Integer vipFree) {
        this.vipFree = vipFree;
    }

    public Integer getCanUseCoupon() {
        return canUseCoupon;
    }

    public void setCanUseCoupon(Integer canUseCoupon) {
        this.canUseCoupon = canUseCoupon;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }
}
