/*
 * Holds a list of entries, each a user id with an optional video made of a url and a duration. The
 * nested VideoBean is also the type of the video field in the extended user bean, so editing its
 * fields changes both shapes.
 */
package com.evdarex.datacenter.repository.beans;

import java.util.List;

/**
 * The video of each user asked for; video is null for a user without one.
 */
public class MoLiaoUserVideoInfoBean {
    private List<ItemBean> items;

    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public static class ItemBean {
        /**
         * Boxed Long, so an entry may carry no id (null), and unboxing that null into a long
         * throws NullPointerException.
         */
        private Long uid;
        private VideoBean video;

        public Long getUid() {
            return uid;
        }

        public void setUid(Long uid) {
            this.uid = uid;
        }

        public VideoBean getVideo() {
            return video;
        }

        public void setVideo(VideoBean video) {
            this.video = video;
        }

        public static class VideoBean {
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
}
