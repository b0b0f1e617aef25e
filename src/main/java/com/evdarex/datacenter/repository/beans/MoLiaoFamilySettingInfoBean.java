/*
 * Gathers one family's settings for display: the owner, a role, a count of unhandled items, four
 * text fields and five on/off flags. Each value is stored and returned exactly as set. Nothing
 * computes the count or links the flags to one another.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * What the family setting screen shows; role is the self user's role in the family.
 */
public class MoLiaoFamilySettingInfoBean {
    private int role;
    private TUser owner;
    /**
     * A plain int with no floor, so a negative value would be returned as is.
     */
    private int applyUnhandledNum;
    private String name;
    private String desc;
    private String portrait;
    private String notice;
    /**
     * The five boolean fields start with is, but their accessors drop it. isPublic()/setPublic
     * give the JavaBean property public, not isPublic, and the same holds for shutUpVisitor,
     * freeJoin, quiet and top, so a bean-based serializer uses the shorter names.
     */
    private boolean isPublic;
    private boolean isShutUpVisitor;
    private boolean isFreeJoin;
    private boolean isQuiet;
    private boolean isTop;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public TUser getOwner() {
        return owner;
    }

    public void setOwner(TUser owner) {
        this.owner = owner;
    }

    public int getApplyUnhandledNum() {
        return applyUnhandledNum;
    }

    public void setApplyUnhandledNum(int applyUnhandledNum) {
        this.applyUnhandledNum = applyUnhandledNum;
    }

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

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * The parameter shadows the field of the same name, so the this. prefix is what makes the
     * assignment reach the field; without it the flag would stay unchanged. The same holds in
     * every setter here.
     */
    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isShutUpVisitor() {
        return isShutUpVisitor;
    }

    public void setShutUpVisitor(boolean isShutUpVisitor) {
        this.isShutUpVisitor = isShutUpVisitor;
    }

    public boolean isFreeJoin() {
        return isFreeJoin;
    }

    public void setFreeJoin(boolean isFreeJoin) {
        this.isFreeJoin = isFreeJoin;
    }

    public boolean isQuiet() {
        return isQuiet;
    }

    public void setQuiet(boolean isQuiet) {
        this.isQuiet = isQuiet;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }
}
