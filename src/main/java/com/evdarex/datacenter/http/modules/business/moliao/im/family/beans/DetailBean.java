/*
 * Holds a family's detail as plain mutable fields with getters and setters, plus two nested
 * holders: SelfInfoBean with one role code, and MemberBean with a userId and a role code. No
 * method validates or derives anything. Every getter returns exactly what was last set, and unset
 * fields keep the Java defaults of 0, false or null. The ROLE_ constants and the Role annotation
 * at the end name the three role codes.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class DetailBean {

    private long id;
    private String imId;
    private long ownerId;
    private String name;
    private String portrait;
    private String desc;
    private String notice;
    private long exp;
    /**
     * The boolean fields carry an is prefix that the accessors drop, so isPublic() and setPublic()
     * read and write the field isPublic, and the same holds for the other three flags.
     */
    private boolean isPublic;
    private boolean isFreeJoin;
    private boolean isShutUpVisitor;
    private int maxMemberNum;
    private int memberNum;
    /**
     * Stored by reference as given, so getMembers returns the same list object; it stays null
     * until setMembers is called, and nothing ties memberNum to the size of this list.
     */
    private List<MemberBean> members;
    private boolean isSigned;
    /**
     * Null until setSelfInfo is called; the nested type holds only a role code.
     */
    private SelfInfoBean selfInfo;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getImId() {
        return imId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public long getExp() {
        return exp;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setFreeJoin(boolean freeJoin) {
        isFreeJoin = freeJoin;
    }

    public boolean isFreeJoin() {
        return isFreeJoin;
    }

    public void setShutUpVisitor(boolean shutUpVisitor) {
        isShutUpVisitor = shutUpVisitor;
    }

    public boolean isShutUpVisitor() {
        return isShutUpVisitor;
    }

    public void setMaxMemberNum(int maxMemberNum) {
        this.maxMemberNum = maxMemberNum;
    }

    public int getMaxMemberNum() {
        return maxMemberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setMembers(List<MemberBean> members) {
        this.members = members;
    }

    public List<MemberBean> getMembers() {
        return members;
    }

    public void setSigned(boolean signed) {
        isSigned = signed;
    }

    public boolean isSigned() {
        return isSigned;
    }

    public void setSelfInfo(SelfInfoBean selfInfo) {
        this.selfInfo = selfInfo;
    }

    public SelfInfoBean getSelfInfo() {
        return selfInfo;
    }

    public static class SelfInfoBean {
        /**
         * Expected to be one of ROLE_OWNER, ROLE_MANAGER or ROLE_MEMBER; if never set it stays 0,
         * which equals ROLE_OWNER.
         */
        private int role;

        public void setRole(int role) {
            this.role = role;
        }

        public int getRole() {
            return role;
        }
    }

    /**
     * One entry of members, pairing a userId with a role code on the same 0/1/2 scale as
     * SelfInfoBean.role.
     */
    public static class MemberBean {
        private long userId;
        private int role; // 家族角色 0族长 1管理员 2族员

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getUserId() {
            return userId;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public int getRole() {
            return role;
        }
    }

    @IntDef({ROLE_OWNER, ROLE_MANAGER, ROLE_MEMBER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Role {
    }

    /**
     * These values must match the codes in the MemberBean.role comment; changing them shifts the
     * meaning of role values already stored in these beans.
     */
    public static final int ROLE_OWNER = 0;
    public static final int ROLE_MANAGER = 1;
    public static final int ROLE_MEMBER = 2;
}
