/*
 * Reply model with boxed video and voice prices, so either one stays null when the reply leaves it
 * out.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.call.beans;

public class PriceBean {
    private Integer video;
    private Integer voice;

    public Integer getVideo() {
        return video;
    }

    public void setVideo(Integer video) {
        this.video = video;
    }

    public Integer getVoice() {
        return voice;
    }

    public void setVoice(Integer voice) {
        this.voice = voice;
    }
}
