package com.evdarex.datacenter.proxy.beans;

import java.util.List;

/**
 * The tags a user can pick for the profile, each with its colour.
 */
public class MoLiaoUserTagsBean {
    private List<TagBean> tags;

    public List<TagBean> getTags() {
        return tags;
    }

    public void setTags(List<TagBean> tags) {
        this.tags = tags;
    }

    public static class TagBean {
        private String name;
        /**
         * e.g. "#FF6A8B"
         */
        private String color;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
