/*
 * Client for the base and common endpoints. Each method builds one request with HttpBuilder on a
 * relative path, passing parameters as a map or a JSON string, and returns a Single typed to the
 * bean the response is parsed into. Optional string arguments are left out of the map when null or
 * empty rather than sent blank. activate is the one call here that goes through buildOptional and
 * yields an Optional, and the banner type argument is checked only by lint through BannerType.
 */
package com.evdarex.datacenter.http.modules.base.base.common;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.base.common.beans.ActivateBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CloseStateBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.LoginParam;
import com.evdarex.datacenter.http.modules.base.base.common.beans.SmsTzBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.TieBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.UploadUrlBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.VerifyBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.WxPriceBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.config.ConfigBean;

import io.reactivex.Single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public final class Api
{
    /**
     * Banner type values sent as the type parameter of banners; BannerType lists them as its
     * allowed set.
     */
    public static final int BANNER_TYPE_HOME = 0;
    public static final int BANNER_TYPE_FIND = 1;
    public static final int BANNER_TYPE_DYNAMIC = 2;
    public static final int BANNER_TYPE_MSG = 3;
    public static final int BANNER_TYPE_SHARE = 4;
    /**
     * Endpoint paths, all relative and passed unchanged to HttpBuilder.url; PATH_CLOSE_STATE is
     * the one under /open rather than /api.
     */
    private static final String PATH_CONFIG = "/api/base/config";
    private static final String PATH_UPLOAD_URL = "/api/base/uploadUrl";
    private static final String PATH_CAPTCHA = "/api/base/captcha";
    private static final String PATH_VERIFY = "/api/base/verify";
    private static final String PATH_BANNERS = "/api/base/banners";
    private static final String PATH_ACTIVATE = "/api/base/activate";
    private static final String PATH_WECHAT_PRICE = "/api/user/wechat/price";
    private static final String PATH_TIE_CONFIG = "/api/base/tie";
    private static final String PATH_CLOSE_STATE = "/open/api/close/state";
    private static final String PATH_SMS_NOTIFICATION = "/api/base/sms/notification";
    private static final String PATH_SMS_NOTIFICATION_SEND = "/api/base/sms/notification/send";

    /**
     * Sends no parameters and parses the result as a ConfigBean.
     */
    public static Single<ConfigBean> getConfig()
    {
        return HttpBuilder.newInstance()
                .url(PATH_CONFIG)
                .build(ConfigBean.class);
    }

    /**
     * Requests an upload URL for a file name and content type, with an optional biz value.
     */
    public static Single<UploadUrlBean> getUploadUrl(@NonNull String file, @NonNull String contentType, @Nullable String biz)
    {
        Map<String,Object> params = new HashMap<>();
        params.put("file",file);
        params.put("contentType",contentType);
        // TextUtils.isEmpty is true for both null and empty, so biz is sent only when it has text,
        // while file and contentType are put even if empty.
        if (!TextUtils.isEmpty(biz)) {
            params.put("biz",biz);
        }
        return HttpBuilder.newInstance()
                .url(PATH_UPLOAD_URL)
                .params(params)
                .build(UploadUrlBean.class);
    }

    public static Single<CaptchaBean> getCaptcha()
    {
        return HttpBuilder.newInstance()
                .url(PATH_CAPTCHA)
                .build(CaptchaBean.class);
    }

    /**
     * phone is always put in the map; each captcha field is added only when it is non-empty, so a
     * request may carry the phone alone.
     */
    public static Single<VerifyBean> getVerify(@NonNull String phone, @Nullable String captchaId, @Nullable String captchaCode)
    {
        Map<String,Object> params = new HashMap<>();
        params.put("phone",phone);
        if (!TextUtils.isEmpty(captchaId)) {
            params.put("captchaId",captchaId);
        }
        if (!TextUtils.isEmpty(captchaCode)) {
            params.put("captchaCode",captchaCode);
        }
        return HttpBuilder.newInstance()
                .url(PATH_VERIFY)
                .params(params)
                .build(VerifyBean.class);
    }

    /**
     * The int is boxed into the map under type. Because BannerType is source-retained, a value
     * outside 0 to 4 still compiles and is sent as is.
     */
    public static Single<BannersBean> banners(@BannerType int type)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        return HttpBuilder.newInstance()
                .url(PATH_BANNERS)
                .params(params)
                .build(BannersBean.class);
    }

    /**
     * Uses buildOptional, so subscribers receive an Optional<ActivateBean> rather than the bean
     * directly.
     */
    public static Single<Optional<ActivateBean>> activate()
    {
        return HttpBuilder.newInstance()
                .url(PATH_ACTIVATE)
                .buildOptional(ActivateBean.class);
    }

    /**
     * 获取微信价格配置
     * @return WxPriceBean
     */
    public static Single<WxPriceBean> getWxPriceConfig(){
        String json = "";
        // Passes its body through jsonParams instead of a params map, unlike most getters here.
        return HttpBuilder.newInstance()
                .url(PATH_WECHAT_PRICE)
                .jsonParams(json)
                .build(WxPriceBean.class);
    }

    /**
     * 获取 铁底栏配置
     */
    public static Single<TieBean> getTieConfig(){
        // The map stays empty; no values are added before it is handed to params.
        Map<String, Object> params = new HashMap<>();

        return HttpBuilder.newInstance()
                .url(PATH_TIE_CONFIG)
                .params(params)
                .build(TieBean.class);
    }

    /**
     * 用户注销的查询状态
     */
    public static Single<CloseStateBean> getUserCloseState(LoginParam loginParam){
        // fastjson serializes the whole LoginParam as the JSON body; a null loginParam becomes the
        // text null.
        return HttpBuilder.newInstance()
                .url(PATH_CLOSE_STATE)
                .jsonParams(JSON.toJSONString(loginParam))
                .build(CloseStateBean.class);
    }

    /**
     * 短信通知配置
     */
    public static Single<SmsTzBean> getSmsNotificationConfig(){
        // Same empty-map pattern as getTieConfig.
        Map<String, Object> params = new HashMap<>();
        return HttpBuilder.newInstance()
                .url(PATH_SMS_NOTIFICATION)
                .params(params)
                .build(SmsTzBean.class);
    }

    /**
     * 发送短信通知
     */
    public static Single<SmsTzBean> sendSmsNotificationConfig(Long userId){
        // userId is a boxed Long and is put even when null, since HashMap allows null values.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_SMS_NOTIFICATION_SEND)
                .params(params)
                .build(SmsTzBean.class);
    }

    /**
     * Source retention means lint checks annotated parameters such as the one on banners, with no
     * check at runtime.
     */
    @IntDef({BANNER_TYPE_HOME, BANNER_TYPE_FIND, BANNER_TYPE_DYNAMIC, BANNER_TYPE_MSG, BANNER_TYPE_SHARE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BannerType
    {
    }
}
