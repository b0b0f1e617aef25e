package com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans;

import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ExtendInfoBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public void setUsers(UserBean[] users) {
        this.users = users;
    }

    public static class UserBean {
        private long userId;
        private String city;
        private String hometown;
        /**
         * Object of the profile attributes (height, weight, body, charm, income, education, love,
         * heartbeat), each an item with id and name; absent ones are left out.
         */
        private JsonObject attributes;
        /**
         * Array of the personality tags, each with id and name.
         */
        private JsonArray tags;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getHometown() {
            return hometown;
        }

        public void setHometown(String hometown) {
            this.hometown = hometown;
        }

        public JsonObject getAttributes() {
            return attributes;
        }

        public void setAttributes(JsonObject attributes) {
            this.attributes = attributes;
        }

        public JsonArray getTags() {
            return tags;
        }

        public void setTags(JsonArray tags) {
            this.tags = tags;
        }

        /**
         * The attributes and tags are kept as their JSON text, read back through
         * UserExtendInfoUtil; a missing one stays null.
         */
        public TUserExtendInfo toExtendInfo() {
            return new TUserExtendInfo(userId, city, hometown,
                    attributes == null ? null : attributes.toString(),
                    tags == null ? null : tags.toString());
        }
    }
}
