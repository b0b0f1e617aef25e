package com.evdarex.third;

import android.app.Activity;
import android.text.TextUtils;

import com.evdarex.third.beans.QQTokenBean;
import com.evdarex.third.beans.WeChatTokenBean;

/**
 * WeChat / QQ login and share, WeChat and AliPay payment.
 * <p>
 * Stands in for the vendor SDKs (WeChat open SDK, QQ connect SDK, AliPay SDK), which can't be had
 * here: neither WeChat, QQ nor AliPay is installed, so every login and share is refused and every
 * payment answers unpaid. The listeners are called at once, on the caller's thread.
 */
public class Third {
    /**
     * The error code of every refused request: the vendor app is missing or the app id is not set.
     */
    public static final int ERR_UNAVAILABLE = -1;

    private static Third sInstance;

    private Config mConfig = new Config();

    private Third() {
    }

    public static Third getInstance() {
        if (sInstance == null) {
            sInstance = new Third();
        }
        return sInstance;
    }

    public void init(Config config) {
        mConfig = config;
    }

    public boolean isWeChatInstalled() {
        return false;
    }

    public boolean isAliPayInstalled() {
        return false;
    }

    public void weChatLogin(WeChatLoginListener listener) {
        listener.onFailed(ERR_UNAVAILABLE, weChatUnavailable());
    }

    public void qqLogin(QQLoginListener listener) {
        listener.onFailed(ERR_UNAVAILABLE, qqUnavailable());
    }

    /**
     * Shares a web page to a WeChat chat, or to the WeChat moments when timeline is true.
     */
    public void weChatShareWeb(boolean timeline, String url, String title, String desc, ShareListener listener) {
        listener.onFailed(ERR_UNAVAILABLE, weChatUnavailable());
    }

    public void qqShareWeb(String url, String title, String desc, ShareListener listener) {
        listener.onFailed(ERR_UNAVAILABLE, qqUnavailable());
    }

    /**
     * Pays an order with the order string the server signed; no payment is made, so it stays unpaid.
     */
    public void aliPay(Activity activity, String orderInfo, AliPayListener listener) {
        listener.onFailed(ERR_UNAVAILABLE, "AliPay is not installed");
    }

    /**
     * Pays a WeChat prepay order with the fields the server signed; no payment is made, so it stays
     * unpaid.
     */
    public void weChatPay(String appId, String partnerId, String prepayId, String packageValue,
                          String nonceStr, String timestamp, String sign, WeChatPayListener listener) {
        listener.onFailed(ERR_UNAVAILABLE, weChatUnavailable());
    }

    private String weChatUnavailable() {
        return TextUtils.isEmpty(mConfig.getWeChatAppId()) || TextUtils.isEmpty(mConfig.getWeChatAppSecret())
                ? "WeChat app id not set" : "WeChat is not installed";
    }

    private String qqUnavailable() {
        return TextUtils.isEmpty(mConfig.getQqAppId()) ? "QQ app id not set" : "QQ is not installed";
    }

    public interface WeChatLoginListener {
        void onSuccess(WeChatTokenBean weChatToken);

        void onFailed(int errCode, String errMsg);
    }

    public interface QQLoginListener {
        void onSuccess(QQTokenBean qqToken);

        void onFailed(int errCode, String errMsg);
    }

    public interface ShareListener {
        void onSuccess();

        void onFailed(int code, String msg);
    }

    public interface AliPayListener {
        void onSuccess();

        void onFailed(int errorCode, String errorMessage);
    }

    public interface WeChatPayListener {
        void onSuccess();

        void onFailed(int errorCode, String errorMessage);
    }
}
