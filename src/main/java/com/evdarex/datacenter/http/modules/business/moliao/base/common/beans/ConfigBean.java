/*
 * Holds the base config values that Api.getConfig asks HttpBuilder to build: a check-box version,
 * feature flags, URLs, contact entries and a shortcut. It is a plain mutable bean with a getter
 * and a setter for each field and no logic, so every getter returns exactly what was last set.
 * Primitive fields read 0, 0.0 or false until set, while the Boolean, String, array and object
 * fields read null.
 */
package com.evdarex.datacenter.http.modules.business.moliao.base.common.beans;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConfigBean {
    private int checkBoxVersion;

    public void setCheckBoxVersion(int checkBoxVersion) {
        this.checkBoxVersion = checkBoxVersion;
    }

    public int getCheckBoxVersion() {
        return checkBoxVersion;
    }

    /**
     * One contact entry, pairing a Type code with a String value; the contacts array of the outer
     * bean holds these.
     */
    public static class ContactBean {
        public static final int TYPE_PHONE = 0;
        public static final int TYPE_MAIL = 1;
        public static final int TYPE_QQ = 2;
        public static final int TYPE_WE_CHAT = 3;
        public static final int TYPE_OFFICIAL_ACCOUNT=4;
        /**
         * The Type annotation has SOURCE retention, so it only lets tools flag an int outside the
         * five constants 0 to 4. At run time the field accepts any int, so code reading getType
         * can meet values that match no constant.
         */
        @IntDef({TYPE_PHONE, TYPE_MAIL, TYPE_QQ, TYPE_WE_CHAT,TYPE_OFFICIAL_ACCOUNT})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        private @Type
        int type;
        private String value;

        public void setType(@Type int type) {
            this.type = type;
        }

        @Type
        public int getType() {
            return type;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private ShortcutBean shortcut;
    private String platformCode;
    private String customerService;
    private String mqttTopic;
    /**
     * May be null or empty, and an element may itself be null, because the bean stores the array
     * as given and never checks it.
     */
    private ContactBean[] contacts;
    private String luckyGiftDesc;
    /**
     * showUserTaskBtn and showRedPacketBtn are primitive, so an unset value reads false and cannot
     * be told apart from an explicit false.
     */
    private boolean showUserTaskBtn;
    private boolean showRedPacketBtn;
    private String defaultMaleHead;
    private String defaultFemaleHead;
    private String splashUrl;
    private String withdrawUrl;
    private String bindAlipayUrl;
    /**
     * Stored as a double with no range check; it reads 0.0 until set.
     */
    private double intimacyRatio;
    private String inviteImgUrl;
    private String fileServerUrl;
    /**
     * Boxed, unlike the button flags, so null is a third state meaning never set. Unboxing it in a
     * condition without a null check throws NullPointerException.
     */
    private Boolean showIntimacy;
    private String userRatingIntroUrl;//用户等级说明页

    public Boolean getShowIntimacy() {
        return showIntimacy;
    }

    public void setShowIntimacy(Boolean showIntimacy) {
        this.showIntimacy = showIntimacy;
    }

    /**
     * 微信（手机号登录）或微信（网页登录）流程
     */
    private Boolean wxLogin;

    public void setSplashUrl(String splashUrl) {
        this.splashUrl = splashUrl;
    }

    public String getSplashUrl() {
        return splashUrl;
    }

    public void setFileServerUrl(String fileServerUrl) {
        this.fileServerUrl = fileServerUrl;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public void setShortcut(ShortcutBean shortcut) {
        this.shortcut = shortcut;
    }

    public ShortcutBean getShortcut() {
        return shortcut;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setCustomerService(String customerService) {
        this.customerService = customerService;
    }

    public String getCustomerService() {
        return customerService;
    }

    public void setMqttTopic(String mqttTopic) {
        this.mqttTopic = mqttTopic;
    }

    public String getMqttTopic() {
        return mqttTopic;
    }

    public void setContacts(ContactBean[] contacts) {
        this.contacts = contacts;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to its elements are seen through the
     * bean.
     */
    public ContactBean[] getContacts() {
        return contacts;
    }

    public void setLuckyGiftDesc(String luckyGiftDesc) {
        this.luckyGiftDesc = luckyGiftDesc;
    }

    public String getLuckyGiftDesc() {
        return luckyGiftDesc;
    }

    public void setShowUserTaskBtn(boolean showUserTaskBtn) {
        this.showUserTaskBtn = showUserTaskBtn;
    }

    public boolean getShowUserTaskBtn() {
        return showUserTaskBtn;
    }

    public void setShowRedPacketBtn(boolean showRedPacketBtn) {
        this.showRedPacketBtn = showRedPacketBtn;
    }

    public boolean getShowRedPacketBtn() {
        return showRedPacketBtn;
    }

    public String getDefaultMaleHead() {
        return defaultMaleHead;
    }

    public void setDefaultMaleHead(String defaultMaleHead) {
        this.defaultMaleHead = defaultMaleHead;
    }

    public String getDefaultFemaleHead() {
        return defaultFemaleHead;
    }

    public void setDefaultFemaleHead(String defaultFemaleHead) {
        this.defaultFemaleHead = defaultFemaleHead;
    }

    public void setWithdrawUrl(String withdrawUrl) {
        this.withdrawUrl = withdrawUrl;
    }

    public String getWithdrawUrl() {
        return withdrawUrl;
    }

    public void setBindAlipayUrl(String bindAlipayUrl) {
        this.bindAlipayUrl = bindAlipayUrl;
    }

    public String getBindAlipayUrl() {
        return bindAlipayUrl;
    }

    public void setIntimacyRatio(double intimacyRatio) {
        this.intimacyRatio = intimacyRatio;
    }

    public double getIntimacyRatio() {
        return intimacyRatio;
    }

    public void setInviteImgUrl(String inviteImgUrl) {
        this.inviteImgUrl = inviteImgUrl;
    }

    public String getInviteImgUrl() {
        return inviteImgUrl;
    }

    public String getUserRatingIntroUrl() {
        return userRatingIntroUrl;
    }

    public void setUserRatingIntroUrl(String userRatingIntroUrl) {
        this.userRatingIntroUrl = userRatingIntroUrl;
    }

    /**
     * Returns the boxed wxLogin, which is null when never set; Boolean.TRUE.equals(getWxLogin())
     * treats null as false, while plain unboxing throws.
     */
    public Boolean getWxLogin() {
        return wxLogin;
    }

    public void setWxLogin(Boolean wxLogin) {
        this.wxLogin = wxLogin;
    }
}
