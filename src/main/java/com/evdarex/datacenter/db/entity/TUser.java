/*
 * Holds one user's profile fields, with boxed types for the fields that may be unknown and
 * primitives for those that always have a value. DatabaseHelper maps it to and from its user
 * table, and the Parcel constructor and writeToParcel carry it across Android components.
 * getShowName and getAge derive display values from remark, nickName and birthday. userId and
 * chatNo have no setters, so they keep their constructed values.
 */
package com.evdarex.datacenter.db.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * A user's base info as the server gives it; kept in the user table of DatabaseHelper. Parcelable so
 * that screens can keep it in their state.
 */
public class TUser implements Parcelable {
    /**
     * Identity of the user and the primary key of its database row.
     */
    private long userId;
    private String nickName;
    // 用户号码
    private String chatNo;
    private String portrait;
    private int gender;
    private String sign;
    // 所在地区
    private String region;
    /**
     * Birthday in milliseconds since the epoch; null when not set.
     */
    private Long birthday;
    // 职业
    private String job;
    // 星级
    private Integer star;
    private String remark;
    // 财富等级
    private int level;
    // 魅力等级
    private int charmLvl;
    /**
     * Read by isVip: any value above 0 counts as VIP, 0 or below does not.
     */
    private int vip;
    private boolean isCertified;
    private boolean isCharged;
    private boolean isRealPerson;
    /**
     * Boxed so that null, meaning not given, stays apart from false through the database and the
     * Parcel alike; showMedal below works the same way.
     */
    private Boolean isShowMyLevel;
    private Boolean showMedal;

    /**
     * DatabaseHelper.readUser and newInstance pass arguments by position, so a change to this
     * parameter order must be mirrored there.
     */
    public TUser(long userId, String nickName, String chatNo, String portrait, int gender, String sign, String region,
                 Long birthday, String job, Integer star, String remark, int level, int charmLvl, int vip,
                 boolean isCertified, boolean isCharged, boolean isRealPerson, Boolean isShowMyLevel, Boolean showMedal) {
        this.userId = userId;
        this.nickName = nickName;
        this.chatNo = chatNo;
        this.portrait = portrait;
        this.gender = gender;
        this.sign = sign;
        this.region = region;
        this.birthday = birthday;
        this.job = job;
        this.star = star;
        this.remark = remark;
        this.level = level;
        this.charmLvl = charmLvl;
        this.vip = vip;
        this.isCertified = isCertified;
        this.isCharged = isCharged;
        this.isRealPerson = isRealPerson;
        this.isShowMyLevel = isShowMyLevel;
        this.showMedal = showMedal;
    }

    /**
     * A placeholder for a user whose info is not known yet: only the id is set.
     */
    public static TUser newInstance(long userId) {
        // Counts are 0, flags false and nullable fields null, so getShowName returns null and
        // getAge returns null for such a user.
        return new TUser(userId, null, null, null, 0, null, null, null, null, null, null,
                0, 0, 0, false, false, false, null, null);
    }

    /**
     * The remark given by the self user, else the nick name.
     */
    public String getShowName() {
        // An empty remark counts as none: a remark of "" with nick name Tom gives Tom.
        return TextUtils.isEmpty(remark) ? nickName : remark;
    }

    public boolean isVip() {
        return vip > 0;
    }

    /**
     * Whole years since the birthday, or null without one.
     */
    public Integer getAge() {
        if (birthday == null) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday);
        // Years are subtracted first, then one is taken off if this year's birthday has not come
        // yet: born on month 5 day 20 and checked on month 5 day 19 of the year 24 later gives 24
        // - 1 = 23.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birthday in the future gives a negative count, which is clamped to 0.
        return Math.max(age, 0);
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getChatNo() {
        return chatNo;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public Integer getStar() {
        return star;
    }

    public void setStar(Integer star) {
        this.star = star;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public boolean getIsCertified() {
        return isCertified;
    }

    public void setIsCertified(boolean isCertified) {
        this.isCertified = isCertified;
    }

    public boolean getIsCharged() {
        return isCharged;
    }

    public void setIsCharged(boolean isCharged) {
        this.isCharged = isCharged;
    }

    public boolean getIsRealPerson() {
        return isRealPerson;
    }

    public void setIsRealPerson(boolean isRealPerson) {
        this.isRealPerson = isRealPerson;
    }

    public Boolean getIsShowMyLevel() {
        return isShowMyLevel;
    }

    public void setIsShowMyLevel(Boolean isShowMyLevel) {
        this.isShowMyLevel = isShowMyLevel;
    }

    public Boolean getShowMedal() {
        return showMedal;
    }

    public void setShowMedal(Boolean showMedal) {
        this.showMedal = showMedal;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go at the same
     * position in both, or each field after it is read from the wrong bytes.
     */
    protected TUser(Parcel in) {
        userId = in.readLong();
        nickName = in.readString();
        chatNo = in.readString();
        portrait = in.readString();
        gender = in.readInt();
        sign = in.readString();
        region = in.readString();
        // readValue pairs with writeValue, which records whether the value was null, so a missing
        // birthday comes back as null rather than 0.
        birthday = (Long) in.readValue(Long.class.getClassLoader());
        job = in.readString();
        star = (Integer) in.readValue(Integer.class.getClassLoader());
        remark = in.readString();
        level = in.readInt();
        charmLvl = in.readInt();
        vip = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false.
        isCertified = in.readByte() != 0;
        isCharged = in.readByte() != 0;
        isRealPerson = in.readByte() != 0;
        isShowMyLevel = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showMedal = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(nickName);
        dest.writeString(chatNo);
        dest.writeString(portrait);
        dest.writeInt(gender);
        dest.writeString(sign);
        dest.writeString(region);
        dest.writeValue(birthday);
        dest.writeString(job);
        dest.writeValue(star);
        dest.writeString(remark);
        dest.writeInt(level);
        dest.writeInt(charmLvl);
        dest.writeInt(vip);
        dest.writeByte((byte) (isCertified ? 1 : 0));
        dest.writeByte((byte) (isCharged ? 1 : 0));
        dest.writeByte((byte) (isRealPerson ? 1 : 0));
        dest.writeValue(isShowMyLevel);
        dest.writeValue(showMedal);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable: Android looks up this static field by name to rebuild TUser objects
     * and arrays from a Parcel.
     */
    public static final Creator<TUser> CREATOR = new Creator<TUser>() {
        @Override
        public TUser createFromParcel(Parcel in) {
            return new TUser(in);
        }

        @Override
        public TUser[] newArray(int size) {
            return new TUser[size];
        }
    };
}
