/*
 * Holds the VIP privileges as an array of name and description pairs.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.vip.beans;

/**
 * The privileges a VIP has.
 */
public class PrivilegesBean {
    /**
     * An array rather than a list; it stays null until set, so check for null before taking its
     * length.
     */
    private PrivilegeBean[] privileges;

    public PrivilegeBean[] getPrivileges() {
        return privileges;
    }

    public void setPrivileges(PrivilegeBean[] privileges) {
        this.privileges = privileges;
    }

    /**
     * Two display strings per privilege; neither is checked for null.
     */
    public static class PrivilegeBean {
        private String name;
        private String desc;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
