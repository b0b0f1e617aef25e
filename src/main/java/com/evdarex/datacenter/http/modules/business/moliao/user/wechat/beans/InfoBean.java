/*
 * Holds the caller's WeChat id setting: the approved id, the id under audit and the price.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans;

public class InfoBean {
    /**
     * The approved WeChat id and the one under audit.
     */
    private String wechat;
    /**
     * Can differ from wechat while a new id is under audit.
     */
    private String auditWechat;
    /**
     * Boxed Long, so it can be null when no price was set; unboxing it without a check throws
     * NullPointerException.
     */
    private Long price;

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getAuditWechat() {
        return auditWechat;
    }

    public void setAuditWechat(String auditWechat) {
        this.auditWechat = auditWechat;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }
}
