/*
 * Extends the voice hall config bean with chat, gift, VIP shop, home and dynamic tab settings, and
 * adds canShow, which compares a given intimacy against the configured intimacy threshold.
 * Instances cross Android components as Parcelables. writeToParcel lets the parent write its
 * fields first and then writes this class's 20 fields, and the protected Parcel constructor reads
 * them back in the same order after super(source); CREATOR calls that constructor. Boxed fields go
 * through writeValue and readValue, while primitive ones are written directly with typed calls.
 */
package com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class and its parent are both named ConfigBean, so the parent is written fully qualified.
 * The ConfigBean in base.common.beans does not share this hierarchy.
 */
public class ConfigBean extends com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean{

    /**
     * 晒聊是否开启
     **/
    private Boolean smash;
    /**
     * 是否存储聊天记录(如果为true设置的时候会让你选择并设置一天保存或者三天保存置默认3天)
     **/
    private Boolean messageStorage;
    /**
     * 主页url
     */
    private String home;
    /**
     * 主页显示index
     */
    private Integer homeIndex;
    /**
     * Boxed threshold read by canShow; null, or any value at or below 0, turns the threshold off.
     */
    private Double intimacy;
    private String chatTips;
    private String dynamic;//动态url
    private Integer dynamicIndex;//动态index

    /**
     * 礼物聊天权限开关开启等级，0无需登录，1-5需要登录且等级大于设置，-1永不开启
     */
    private Long giftTipsLimit;

    private int vipShopId;
    private int appleVipShopId;
    private int withdrawRatio;

    private int heartbeatGiftShopId;
    private Long browseUserDetailTime;
    private int giftVersion;
    private float giftFemaleDiscount;
    /**
     * 未读消息数
     */
    private int unreadMessageCount;


    /**
     * Declared above the field it returns, which Java allows; interactionTime is still written to
     * and read from the parcel with the rest.
     */
    public int getInteractionTime() {
        return interactionTime;
    }

    public void setInteractionTime(int interactionTime) {
        this.interactionTime = interactionTime;
    }
    /**
     * 微信号是否可显示
     */
    private boolean wechatSwitch;
    private int wechatVideoTimeLimit;
    private int interactionTime;/*互动金币触发间隔（秒）*/

    public Boolean getSmash() {
        return smash;
    }

    public void setSmash(Boolean smash) {
        this.smash = smash;
    }

    public Boolean getMessageStorage() {
        return messageStorage;
    }

    public void setMessageStorage(Boolean messageStorage) {
        this.messageStorage = messageStorage;
    }

    public String getHome() {
        return home;
    }

    public String getDynamic() {
        return dynamic;
    }

    public void setDynamic(String dynamic) {
        this.dynamic = dynamic;
    }

    public Integer getDynamicIndex() {
        return dynamicIndex;
    }

    public void setDynamicIndex(Integer dynamicIndex) {
        this.dynamicIndex = dynamicIndex;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public Integer getHomeIndex() {
        return homeIndex;
    }

    public void setHomeIndex(Integer homeIndex) {
        this.homeIndex = homeIndex;
    }
    public Double getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(Double intimacy) {
        this.intimacy = intimacy;
    }

    public void setChatTips(String chatTips) {
        this.chatTips = chatTips;
    }

    public Long getGiftTipsLimit() {
        return giftTipsLimit;
    }

    public void setGiftTipsLimit(Long giftTipsLimit) {
        this.giftTipsLimit = giftTipsLimit;
    }

    public String getChatTips() {
        return chatTips;
    }

    public void setVipShopId(int vipShopId) {
        this.vipShopId = vipShopId;
    }

    public int getVipShopId() {
        return vipShopId;
    }

    public void setAppleVipShopId(int appleVipShopId) {
        this.appleVipShopId = appleVipShopId;
    }

    public int getAppleVipShopId() {
        return appleVipShopId;
    }

    public void setWithdrawRatio(int withdrawRatio) {
        this.withdrawRatio = withdrawRatio;
    }

    public int getWithdrawRatio() {
        return withdrawRatio;
    }

    public void setHeartbeatGiftShopId(int heartbeatGiftShopId) {
        this.heartbeatGiftShopId = heartbeatGiftShopId;
    }

    public int getHeartbeatGiftShopId() {
        return heartbeatGiftShopId;
    }

    public Long getBrowseUserDetailTime() {
        return browseUserDetailTime;
    }

    public void setBrowseUserDetailTime(Long browseUserDetailTime) {
        this.browseUserDetailTime = browseUserDetailTime;
    }

    public int getGiftVersion() {
        return giftVersion;
    }

    public void setGiftVersion(int giftVersion) {
        this.giftVersion = giftVersion;
    }

    public float getGiftFemaleDiscount() {
        return giftFemaleDiscount;
    }

    public void setGiftFemaleDiscount(float giftFemaleDiscount) {
        this.giftFemaleDiscount = giftFemaleDiscount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public boolean isWechatSwitch() {
        return wechatSwitch;
    }
    /**
     * Returns false when intimacyNow is null, true when no positive threshold is set, and
     * otherwise whether intimacyNow reaches the threshold. With intimacy 10.0, an input of 9.5
     * gives false and 10.0 gives true; with intimacy null, 0.0 or -1.0, any non-null input gives
     * true. The null check on getIntimacy comes first, so the comparisons after it never unbox
     * null.
     */
    public boolean canShow(Double intimacyNow){
        if (intimacyNow == null){
            return false;
        }
        if (getIntimacy() == null || getIntimacy() <= (double)0){
            return true;
        }else {
            return intimacyNow >= getIntimacy();
        }
    }

    public void setWechatSwitch(boolean wechatSwitch) {
        this.wechatSwitch = wechatSwitch;
    }

    public int getWechatVideoTimeLimit() {
        return wechatVideoTimeLimit;
    }

    public void setWechatVideoTimeLimit(int wechatVideoTimeLimit) {
        this.wechatVideoTimeLimit = wechatVideoTimeLimit;
    }

    /**
     * Must read in exactly the order writeToParcel writes, because a Parcel is a flat stream with
     * no field names. super(source) consumes the parent's data first, to match
     * super.writeToParcel. Swapping two readInt lines, such as vipShopId and appleVipShopId, would
     * silently exchange their values, so a new field has to be added at the same place in both
     * methods.
     */
    protected ConfigBean(Parcel source) {
        super(source);
        chatTips = source.readString();
        vipShopId = source.readInt();
        appleVipShopId = source.readInt();
        withdrawRatio = source.readInt();
        heartbeatGiftShopId = source.readInt();
        // readValue gives back either the Long or the null that writeValue stored for
        // browseUserDetailTime.
        browseUserDetailTime = (Long) source.readValue(Long.class.getClassLoader());
        giftVersion = source.readInt();
        giftFemaleDiscount = source.readFloat();
        unreadMessageCount = source.readInt();
        // wechatSwitch travels as one byte, and only 1 reads back as true.
        wechatSwitch = source.readByte() == 1;
        messageStorage = (Boolean) source.readValue(Boolean.class.getClassLoader());
        smash = (Boolean) source.readValue(Boolean.class.getClassLoader());
        homeIndex= (Integer) source.readValue(Integer.class.getClassLoader());
        dynamic= source.readString();
        dynamicIndex= (Integer) source.readValue(Integer.class.getClassLoader());
        home= source.readString();
        wechatVideoTimeLimit= source.readInt();
        interactionTime=source.readInt();
        giftTipsLimit=(Long) source.readValue(Long.class.getClassLoader());
        intimacy = (Double) source.readValue(Double.class.getClassLoader());
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must go first, to match super(source) at the top of the constructor.
        super.writeToParcel(dest, flags);
        // Fields not written here are not restored by the constructor either.
        dest.writeString(chatTips);
        dest.writeInt(vipShopId);
        dest.writeInt(appleVipShopId);
        dest.writeInt(withdrawRatio);
        dest.writeInt(heartbeatGiftShopId);
        dest.writeValue(browseUserDetailTime);
        dest.writeInt(giftVersion);
        dest.writeFloat(giftFemaleDiscount);
        dest.writeInt(unreadMessageCount);
        dest.writeByte((byte)(wechatSwitch ? 1 : 0));
        // messageStorage and smash are boxed and written with writeValue, so null survives.
        dest.writeValue(messageStorage);
        dest.writeValue(smash);
        // homeIndex and dynamicIndex are written with writeValue, so null survives.
        dest.writeValue(homeIndex);
        dest.writeString(dynamic);
        dest.writeValue(dynamicIndex);
        dest.writeString(home);
        dest.writeInt(wechatVideoTimeLimit);
        dest.writeInt(interactionTime);
        // giftTipsLimit is written with writeValue, so null survives too.
        dest.writeValue(giftTipsLimit);
        dest.writeValue(intimacy);
    }

    /**
     * Android builds instances of this class from a Parcel through this static CREATOR. newArray
     * only allocates an array whose elements are all null.
     */
    public static final Parcelable.Creator<ConfigBean> CREATOR = new Parcelable.Creator<ConfigBean>(){

        @Override
        public ConfigBean createFromParcel(Parcel source) {
            return new ConfigBean(source);
        }

        @Override
        public ConfigBean[] newArray(int size) {
            return new ConfigBean[size];
        }
    };

}
