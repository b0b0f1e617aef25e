/*
 * Carries a set of user flags, counters and an interval as plain fields with getters and setters,
 * and holds no logic.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans;

public class ConfigBean {
    /**
     * Boxed Boolean fields such as this one and callNotifySwitch can be null when never set, so
     * callers need a null check before unboxing.
     */
    private Boolean newRelationshipLimit;
    /**
     * Primitive flags default to false and counters to 0 when never set; the is-prefixed fields
     * are read through isCertified(), isWithdraw() and isRealPerson() and written through
     * setCertified(), setWithdraw() and setRealPerson().
     */
    private boolean isCertified;
    private boolean isWithdraw;
    private int unreadMessageCount;
    private int videoRefuseCount;
    private Boolean callNotifySwitch;
    /**
     * Stored as a long, so it is 0 when never set.
     */
    private long operationInterval;
    private boolean isRealPerson;


    public Boolean getNewRelationshipLimit() {
        return newRelationshipLimit;
    }

    public void setNewRelationshipLimit(Boolean newRelationshipLimit) {
        this.newRelationshipLimit = newRelationshipLimit;
    }

    public boolean isRealPerson() {
        return isRealPerson;
    }

    public void setRealPerson(boolean realPerson) {
        isRealPerson = realPerson;
    }

    public boolean isCertified() {
        return isCertified;
    }

    public void setCertified(boolean certified) {
        isCertified = certified;
    }

    public boolean isWithdraw() {
        return isWithdraw;
    }

    public void setWithdraw(boolean withdraw) {
        isWithdraw = withdraw;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getVideoRefuseCount() {
        return videoRefuseCount;
    }

    public void setVideoRefuseCount(int videoRefuseCount) {
        this.videoRefuseCount = videoRefuseCount;
    }

    public Boolean getCallNotifySwitch() {
        return callNotifySwitch;
    }

    public void setCallNotifySwitch(Boolean callNotifySwitch) {
        this.callNotifySwitch = callNotifySwitch;
    }

    public long getOperationInterval() {
        return operationInterval;
    }

    public void setOperationInterval(long operationInterval) {
        this.operationInterval = operationInterval;
    }
}
