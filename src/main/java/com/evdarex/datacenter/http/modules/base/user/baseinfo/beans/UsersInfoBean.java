/*
 * Models the reply of the user-info lookups as an array of per-user records, each with a result
 * code plus profile fields. The nested record turns itself into a TUser entity through toUser. The
 * baseinfo Api calls toUser only for records whose code equals CODE_SUCCESS, then stores the
 * resulting users locally. Apart from toUser, the members are plain getters and setters.
 */
package com.evdarex.datacenter.http.modules.base.user.baseinfo.beans;

import com.evdarex.datacenter.db.entity.TUser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UsersInfoBean {

    /**
     * Callers iterate this array directly, so it must be set, even if to an empty array.
     */
    private UserInfoBean[] users;

    public void setUsers(UserInfoBean[] users) {
        this.users = users;
    }

    public UserInfoBean[] getUsers() {
        return users;
    }

    public static class UserInfoBean {

        /**
         * Per-record result code: 0 means the user was found and may be cached, 1 means not found.
         * The callers compare only against 0.
         */
        public static final int CODE_SUCCESS = 0;
        public static final int CODE_NOT_FOUND = 1;
        /**
         * Source-retention marker for the code values; it is empty and discarded at compile time,
         * so it adds no runtime check.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Code {

        }

        /**
         * Boxed, so it stays null if never set, and it is passed to TUser unchanged.
         */
        private Boolean showMedal; //用户是否显示勋章
        /**
         * Its getter and setter are named getShowMyLevel and setShowMyLevel, without the "is"
         * prefix of the field.
         */
        private Boolean isShowMyLevel; //是否显示我的等级
        private long userId;
        /**
         * Not copied into TUser; it only decides, in the caller, whether this record is cached.
         */
        private int code;
        private String nickName;
        // 用户号码
        private String chatNo;
        private String portrait;
        private int gender;
        private String sign;
        // 所在地区
        private String region;
        private String remark;
        // 财富等级
        private int level;
        // 魅力等级
        private int charmLvl;
        private int vip;
        /**
         * Nullable Long, like star below, unlike the primitive int fields, which default to 0.
         */
        private Long birthday;
        // 职业
        private String job;
        // 星级
        private Integer star;
        private boolean isCertified;
        private boolean isCharged;
        private boolean isRealPerson;

        public Boolean getShowMedal() {
            return showMedal;
        }

        public void setShowMedal(Boolean showMedal) {
            this.showMedal = showMedal;
        }

        public Boolean getShowMyLevel() {
            return isShowMyLevel;
        }

        public void setShowMyLevel(Boolean showMyLevel) {
            isShowMyLevel = showMyLevel;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getUserId() {
            return userId;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setChatNo(String chatNo) {
            this.chatNo = chatNo;
        }

        public String getChatNo() {
            return chatNo;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getGender() {
            return gender;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getSign() {
            return sign;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getRegion() {
            return region;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getRemark() {
            return remark;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getCharmLvl() {
            return charmLvl;
        }

        public void setCharmLvl(int charmLvl) {
            this.charmLvl = charmLvl;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public int getVip() {
            return vip;
        }

        public void setBirthday(Long birthday) {
            this.birthday = birthday;
        }

        public Long getBirthday() {
            return birthday;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public String getJob() {
            return job;
        }

        public void setStar(Integer star) {
            this.star = star;
        }

        public Integer getStar() {
            return star;
        }

        public void setIsCertified(boolean isCertified) {
            this.isCertified = isCertified;
        }

        public boolean getIsCertified() {
            return isCertified;
        }

        public void setIsCharged(boolean isCharged) {
            this.isCharged = isCharged;
        }

        public boolean getIsCharged() {
            return isCharged;
        }

        public void setIsRealPerson(boolean isRealPerson) {
            this.isRealPerson = isRealPerson;
        }

        public boolean getIsRealPerson() {
            return isRealPerson;
        }

        /**
         * Argument order must match the TUser constructor exactly. Several arguments share a type
         * (several Strings, several ints, three booleans), so swapping two of them would still
         * compile. The code field is not passed.
         */
        public TUser toUser() {
            return new TUser(userId, nickName, chatNo, portrait, gender, sign, region, birthday, job, star
                    , remark, level, charmLvl, vip, isCertified, isCharged, isRealPerson, isShowMyLevel, showMedal);
        }
    }
}
