package com.evdarex.datacenter.proxy.beans;

/**
 * The logged-in user's session: token, who the user is and the family joined.
 */
public class SelfInfo {
    private String token;
    private Info info;
    /**
     * Null when not known yet, 0 when in no family.
     */
    private Long familyId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public Long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Long familyId) {
        this.familyId = familyId;
    }

    public static class Info {
        private long userId;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }
    }
}
