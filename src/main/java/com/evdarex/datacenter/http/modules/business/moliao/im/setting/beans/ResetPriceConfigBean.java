/*
 * Response bean for getUserPriceresttingConfig: an enable flag for the new-user re-chat discount,
 * a ConfigBean.PriceBean of price options, and single general, voice and video prices. Every field
 * is boxed, so each stays null until it is set.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans;

public class ResetPriceConfigBean {
    private Boolean enable;
    private ConfigBean.PriceBean prices;
    private Long general;
    private Long voice;
    private Long video;

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public ConfigBean.PriceBean getPrices() {
        return prices;
    }

    public void setPrices(ConfigBean.PriceBean prices) {
        this.prices = prices;
    }

    public Long getGeneral() {
        return general;
    }

    public void setGeneral(Long general) {
        this.general = general;
    }

    public Long getVoice() {
        return voice;
    }

    public void setVoice(Long voice) {
        this.voice = voice;
    }

    public Long getVideo() {
        return video;
    }

    public void setVideo(Long video) {
        this.video = video;
    }
}
