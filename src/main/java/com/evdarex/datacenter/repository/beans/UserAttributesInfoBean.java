/*
 * Holds a user's profile attributes as parsed from JSON; each field is one chosen option or null,
 * and the class offers only getters, so values are filled in by a reflection-based parser such as
 * the Gson call in UserExtendInfoUtil.
 */
package com.evdarex.datacenter.repository.beans;

/**
 * The profile attributes of a user (TUserExtendInfo.attributes); an attribute not filled in is
 * null.
 */
public class UserAttributesInfoBean {
    /**
     * Each field's name is the JSON key it is read from.
     */
    private AttributeBean height;
    private AttributeBean weight;
    private AttributeBean body;
    private AttributeBean charm;
    private AttributeBean income;
    private AttributeBean education;
    private AttributeBean love;
    private AttributeBean heartbeat;

    public AttributeBean getHeight() {
        return height;
    }

    public AttributeBean getWeight() {
        return weight;
    }

    public AttributeBean getBody() {
        return body;
    }

    public AttributeBean getCharm() {
        return charm;
    }

    public AttributeBean getIncome() {
        return income;
    }

    public AttributeBean getEducation() {
        return education;
    }

    public AttributeBean getLove() {
        return love;
    }

    public AttributeBean getHeartbeat() {
        return heartbeat;
    }

    /**
     * The chosen option: its id and display name.
     */
    public static class AttributeBean {
        /**
         * Set only through parsing; a missing id stays 0 and a missing name stays null.
         */
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
