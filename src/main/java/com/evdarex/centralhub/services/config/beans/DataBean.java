/*
 * Holds a flat configuration record: mostly Strings, plus one String array, a double, an int, a
 * Boolean and a nested VersionBean. Each of its 27 fields has a plain getter and setter with no
 * checks, so any value, null included, is accepted. The class has only the implicit no-argument
 * constructor and, unlike the nested version beans, is not Parcelable.
 */
package com.evdarex.centralhub.services.config.beans;

public class DataBean {

    /**
     * Nothing initializes the fields, so until they are set every reference field is null,
     * intimacyLimit is 0.0 and conversationETh is 0.
     */
    private String apiServer;
    private String shareUrl;
    /**
     * Stored and returned as the same array reference, so a caller that changes an element also
     * changes this bean's data.
     */
    private String[] quickWords;
    /**
     * The nested VersionBean carries separate Android and iOS release records. getVersion returns
     * null if it was never set.
     */
    private VersionBean version;
    private String shareIcon;
    private String anchorApply;
    /**
     * A single String, unlike the array in quickWords.
     */
    private String sensitiveWords;

    private String dyResource;
    private String guidePage;
    private String userAgreement; //用户协议
    private String privacyPolicy;
    private String civilizedConvention;
    private String levelExplain;
    private String faq;
    private String vipAgreement;

    private String smallWorldNorm;//小世界公约
    private String userCloseAgreement;//注销协议

    private String helpUrl;//帮助
    private String familyIntroUrl;//家族介绍
    private String wechatTips;//微信文案
    private String wechatNumber;//微信
    /**
     * A double, so a fractional value such as 0.5 is kept exactly as set.
     */
    private double intimacyLimit;
    private int conversationETh;
    /**
     * Another single String, separate from the quickWords array.
     */
    private String imQuickWords;
    private String updateUrl;//获取更新信息地址
    private String updateHost;
    /**
     * A boxed Boolean with three states: null when unset, true or false. Unboxing a null result,
     * as in if (getForceAvatar()), throws NullPointerException, while Boolean.TRUE.equals treats
     * null as false.
     */
    private Boolean forceAvatar;//是否强制用户上传头像

    public void setApiServer(String apiServer) {
        this.apiServer = apiServer;
    }

    public String getApiServer() {
        return apiServer;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Keeps the caller's array rather than a copy, so later edits to that array by the caller show
     * up here.
     */
    public void setQuickWords(String[] quickWords) {
        this.quickWords = quickWords;
    }

    public String[] getQuickWords() {
        return quickWords;
    }

    /**
     * Replaces the whole nested record; passing null clears it.
     */
    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public void setAnchorApply(String anchorApply) {
        this.anchorApply = anchorApply;
    }

    public String getAnchorApply() {
        return anchorApply;
    }

    public void setSensitiveWords(String sensitiveWords) {
        this.sensitiveWords = sensitiveWords;
    }

    public String getSensitiveWords() {
        return sensitiveWords;
    }

    public void setDyResource(String dyResource) {
        this.dyResource = dyResource;
    }

    public String getDyResource() {
        return dyResource;
    }

    public String getUserAgreement() {
        return userAgreement;
    }

    public void setUserAgreement(String userAgreement) {
        this.userAgreement = userAgreement;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getLevelExplain() {
        return levelExplain;
    }

    public void setLevelExplain(String levelExplain) {
        this.levelExplain = levelExplain;
    }

    public String getSmallWorldNorm() {
        return smallWorldNorm;
    }

    public void setSmallWorldNorm(String smallWorldNorm) {
        this.smallWorldNorm = smallWorldNorm;
    }

    public String getFaq() {
        return faq;
    }

    public void setFaq(String faq) {
        this.faq = faq;
    }

    public String getCivilizedConvention() {
        return civilizedConvention;
    }

    public void setCivilizedConvention(String civilizedConvention) {
        this.civilizedConvention = civilizedConvention;
    }

    public String getVipAgreement() {
        return vipAgreement;
    }

    public void setVipAgreement(String vipAgreement) {
        this.vipAgreement = vipAgreement;
    }

    public String getUserCloseAgreement() {
        return userCloseAgreement;
    }

    public void setUserCloseAgreement(String userCloseAgreement) {
        this.userCloseAgreement = userCloseAgreement;
    }

    public String getGuidePage() {
        return guidePage;
    }

    public void setGuidePage(String guidePage) {
        this.guidePage = guidePage;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getFamilyIntroUrl() {
        return familyIntroUrl;
    }

    public void setFamilyIntroUrl(String familyIntroUrl) {
        this.familyIntroUrl = familyIntroUrl;
    }

    public void setWechatTips(String wechatTips) {
        this.wechatTips = wechatTips;
    }

    public String getWechatTips() {
        return wechatTips;
    }

    public void setWechatNumber(String wechatNumber) {
        this.wechatNumber = wechatNumber;
    }

    public String getWechatNumber() {
        return wechatNumber;
    }

    public double getIntimacyLimit() {
        return intimacyLimit;
    }

    /**
     * No range check: negative, zero, NaN or infinite values are stored as given.
     */
    public void setIntimacyLimit(double intimacyLimit) {
        this.intimacyLimit = intimacyLimit;
    }

    public int getConversationETh() {
        return conversationETh;
    }

    /**
     * Any int is accepted, including zero and negatives.
     */
    public void setConversationETh(int conversationETh) {
        this.conversationETh = conversationETh;
    }

    public String getImQuickWords() {
        return imQuickWords;
    }

    public void setImQuickWords(String imQuickWords) {
        this.imQuickWords = imQuickWords;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateHost() {
        return updateHost;
    }

    public void setUpdateHost(String updateHost) {
        this.updateHost = updateHost;
    }

    public Boolean getForceAvatar() {
        return forceAvatar;
    }

    /**
     * Passing null restores the unset state, which getForceAvatar then reports as null.
     */
    public void setForceAvatar(Boolean forceAvatar) {
        this.forceAvatar = forceAvatar;
    }
}
