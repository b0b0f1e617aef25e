/*
 * Read-only holder for the local config: the only setter is setChannelCode, so every other value
 * comes from whatever fills the fields directly. Each outside service has its own nested bean,
 * reached through one getter on the outer bean. Callers must check a service bean for null before
 * reading its ids. Primitive fields read as false or 0 when their key is absent.
 */
package com.evdarex.centralhub.services.config.beans;

/**
 * The config shipped in assets/app/config.json (and replaceable from the server): where the server
 * config lives, the channel, and the app ids of the outside services. A section missing from the
 * JSON reads as null.
 */
public class LocalConfigBean {
    private String serverConfigUrl;
    private String channelCode;
    private boolean enableThirdLogin;
    private AgoraBean agora;
    private TimsdkBean timsdk;
    private WeChatBean weChat;
    private QqBean qq;
    private PhoneAuthBean phoneAuth;
    private BuglyBean bugly;
    private OaidBean oaid;
    private TrackingIOBean trackingIO;

    public String getServerConfigUrl() {
        return serverConfigUrl;
    }

    public String getChannelCode() {
        return channelCode;
    }

    /**
     * The one value code can change at run time; every holder of this same instance sees the new
     * channel.
     */
    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    /**
     * False when the key is absent, since the field is a primitive boolean.
     */
    public boolean getEnableThirdLogin() {
        return enableThirdLogin;
    }

    public AgoraBean getAgora() {
        return agora;
    }

    public TimsdkBean getTimsdk() {
        return timsdk;
    }

    public WeChatBean getWeChat() {
        return weChat;
    }

    public QqBean getQq() {
        return qq;
    }

    public PhoneAuthBean getPhoneAuth() {
        return phoneAuth;
    }

    public BuglyBean getBugly() {
        return bugly;
    }

    public OaidBean getOaid() {
        return oaid;
    }

    public TrackingIOBean getTrackingIO() {
        return trackingIO;
    }

    /**
     * Like the other service beans, its only field has a getter and no setter, so it keeps the
     * value it was filled with.
     */
    public static class AgoraBean {
        private String appId;

        public String getAppId() {
            return appId;
        }
    }

    public static class TimsdkBean {
        /**
         * An int, unlike the string ids of the other services; it reads as 0 when absent.
         */
        private int appId;

        public int getAppId() {
            return appId;
        }
    }

    public static class WeChatBean {
        private String appId;
        /**
         * Kept beside the app id because the WeChat section carries both.
         */
        private String appSecret;

        public String getAppId() {
            return appId;
        }

        public String getAppSecret() {
            return appSecret;
        }
    }

    public static class QqBean {
        private String appId;

        public String getAppId() {
            return appId;
        }
    }

    public static class PhoneAuthBean {
        private String appSecret;

        public String getAppSecret() {
            return appSecret;
        }
    }

    public static class BuglyBean {
        private String appId;

        public String getAppId() {
            return appId;
        }
    }

    public static class OaidBean {
        /**
         * When true, an id made only of zeros and dashes counts as no id.
         */
        private boolean treatZeroAsNull;

        public boolean isTreatZeroAsNull() {
            return treatZeroAsNull;
        }
    }

    public static class TrackingIOBean {
        /**
         * False when the section exists but omits the key; when the section is missing,
         * getTrackingIO() returns null instead.
         */
        private boolean enable;

        public boolean isEnable() {
            return enable;
        }
    }
}
