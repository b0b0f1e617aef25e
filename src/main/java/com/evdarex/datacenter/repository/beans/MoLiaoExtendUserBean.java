/*
 * Holds one user record with extras for a list entry: presence, distance, follow state, extended
 * info, an id string, two flags, and optional voice and video clips. It is a plain mutable holder
 * in which each field is written by its setter and read back unchanged. Nothing here checks or
 * derives a value.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;

/**
 * A listed user with the extras the home lists show.
 */
public class MoLiaoExtendUserBean {
    private TUser user;
    /**
     * Boxed, so it can be null, meaning never set, unlike the primitive flags below, which default
     * to false.
     */
    private Boolean online;
    /**
     * Boxed like online, so a null distance stays distinct from a distance of 0.0.
     */
    private Double distance;
    private boolean isFocus;
    private TUserExtendInfo extend;
    private String imId;
    private boolean isNewComer;
    private boolean canHeartbeat;
    private VoiceBean voice;
    private MoLiaoUserVideoInfoBean.ItemBean.VideoBean video;

    public TUser getUser() {
        return user;
    }

    public void setUser(TUser user) {
        this.user = user;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * Under JavaBean naming this getter exposes the property isFocus, and getIsNewComer exposes
     * isNewComer, whereas isCanHeartbeat exposes canHeartbeat; renaming either style changes the
     * property name a bean-based serializer uses.
     */
    public boolean getIsFocus() {
        return isFocus;
    }

    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }

    public TUserExtendInfo getExtend() {
        return extend;
    }

    public void setExtend(TUserExtendInfo extend) {
        this.extend = extend;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public boolean getIsNewComer() {
        return isNewComer;
    }

    public void setIsNewComer(boolean isNewComer) {
        this.isNewComer = isNewComer;
    }

    public boolean isCanHeartbeat() {
        return canHeartbeat;
    }

    public void setCanHeartbeat(boolean canHeartbeat) {
        this.canHeartbeat = canHeartbeat;
    }

    public VoiceBean getVoice() {
        return voice;
    }

    public void setVoice(VoiceBean voice) {
        this.voice = voice;
    }

    public MoLiaoUserVideoInfoBean.ItemBean.VideoBean getVideo() {
        return video;
    }

    public void setVideo(MoLiaoUserVideoInfoBean.ItemBean.VideoBean video) {
        this.video = video;
    }

    /**
     * Same shape as the video type (url plus duration) but a separate class, so a clip cannot move
     * between the voice and video fields without copying its values.
     */
    public static class VoiceBean {
        private String url;
        private long duration;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
