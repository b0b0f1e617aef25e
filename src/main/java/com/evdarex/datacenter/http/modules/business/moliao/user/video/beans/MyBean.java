/*
 * Holds the reply shape that Api.my decodes: a review state code and a video holder with url and
 * duration. State codes are plain int constants grouped by a source-retained @IntDef for lint.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.video.beans;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MyBean {
    /**
     * Holds a STATE_* code; an unset field reads 0, equal to STATE_NONE, and the setter accepts
     * any int.
     */
    private int state;
    /**
     * May be null; nothing here ties its presence to state, so callers should check it before
     * reading url or duration.
     */
    private VideoBean video;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }

    public VideoBean getVideo() {
        return video;
    }

    public static class VideoBean {
        private String url;
        private long duration;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /**
         * A long, matching the type of the duration parameter that Api.upload sends.
         */
        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_REVIEWING = 1;
    public static final int STATE_REVIEW_SUCCESS = 2;
    public static final int STATE_REVIEW_FAILED = 3;

    @IntDef({
            STATE_NONE,
            STATE_REVIEWING,
            STATE_REVIEW_SUCCESS,
            STATE_REVIEW_FAILED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {

    }
}
