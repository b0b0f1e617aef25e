package com.evdarex.datacenter.db.entity;

/**
 * A user's extended profile; kept in the extend-info table of DatabaseHelper.
 */
public class TUserExtendInfo {
    private long userId;
    private String city;
    private String hometown;
    /**
     * JSON object of the profile attributes (height, weight, body, charm, income, education, love,
     * heartbeat), each an item with id and name; read through UserExtendInfoUtil.
     */
    private String attributes;
    /**
     * JSON array of the personality tags, each with id and name; read through UserExtendInfoUtil.
     */
    private String tags;

    public TUserExtendInfo(long userId, String city, String hometown, String attributes, String tags) {
        this.userId = userId;
        this.city = city;
        this.hometown = hometown;
        this.attributes = attributes;
        this.tags = tags;
    }

    public long getUserId() {
        return userId;
    }

    public String getCity() {
        return city;
    }

    public String getHometown() {
        return hometown;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getTags() {
        return tags;
    }
}
