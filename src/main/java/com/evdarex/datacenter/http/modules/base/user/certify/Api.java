/*
 * Wraps the real-name certification endpoints as static methods that return RxJava Singles. Each
 * method builds a parameter map, picks a path and has HttpBuilder parse the reply into a bean.
 * Unlike the baseinfo calls, none of them caches anything locally or switches threads, so results
 * arrive on whatever thread HttpBuilder emits on. The int constants are the values for certify's
 * type and way parameters, which the two empty source-retention annotations mark.
 */
package com.evdarex.datacenter.http.modules.base.user.certify;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyStateBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.CertifyTypeBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.IDBean;
import com.evdarex.datacenter.http.modules.base.user.certify.beans.VerifyBean;

import io.reactivex.Single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class Api {
    @Retention(RetentionPolicy.SOURCE)
    public @interface CertifyType {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CertifyWay {

    }

    /**
     * The only type value defined; certifyType falls back to this same 0 when given null.
     */
    public static final int CERTIFY_TYPE_ID_CARD = 0;

    /**
     * Values for the certifyWay parameter; they are sent as plain ints and not checked here.
     */
    public static final int CERTIFY_WAY_ALI = 0;
    public static final int CERTIFY_WAY_WECHAT = 1;

    //实名认证
    private static final String PATH_CERTIFY = "/api/user/certify";
    //获取指定类型实名认证参数
    private static final String PATH_TYPE = "/api/user/certify/type";
    //获取实名认证结果
    private static final String PATH_VERIFY = "/api/user/certify/verify";
    //实名认证
    private static final String PATH_ID = "/api/user/certify/id";
    //获取实名认证状态
    private static final String PATH_VERIFY_STATE = "/api/user/certify/state";

    /**
     * All four arguments go into the map unchanged, null strings included; the annotations do not
     * restrict which ints can be passed.
     */
    public static Single<CertifyBean> certify(@CertifyType int certifyType, String name, String number, @CertifyWay int certifyWay) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("certifyType", certifyType);
        params.put("name", name);
        params.put("number", number);
        params.put("certifyWay", certifyWay);
        return HttpBuilder.newInstance()
                .url(PATH_CERTIFY)
                .params(params)
                .build(CertifyBean.class);
    }

    /**
     * 实名认证
     */
    public static Single<IDBean> id(String metaInfo, String name, String number, String icPicPositive, String icPicReverse) {
        final HashMap<String, Object> params = new HashMap<>();
        // metaInfo is optional: when it is null, the key is left out of the request entirely.
        if (metaInfo != null) {
            params.put("metaInfo", metaInfo);
        }
        params.put("name", name);
        params.put("number", number);

        // Null picture values become empty strings, so both picture keys are always present in the
        // request, unlike metaInfo.
        if (icPicReverse == null) {
            icPicReverse = "";
        }
        if (icPicPositive == null) {
            icPicPositive = "";
        }

        params.put("icPicPositive", icPicPositive);
        params.put("icPicReverse", icPicReverse);
        return HttpBuilder.newInstance()
                .url(PATH_ID)
                .params(params)
                .build(IDBean.class);
    }

    /**
     * 获取指定类型的认证参数
     */
    public static Single<CertifyTypeBean> certifyType(Integer type) {
        final HashMap<String, Object> params = new HashMap<>();
        // A null type defaults to 0, the same value as CERTIFY_TYPE_ID_CARD.
        if (type == null) {
            type = 0;
        }
        params.put("type", type);
        return HttpBuilder.newInstance()
                .url(PATH_TYPE)
                .params(params)
                .build(CertifyTypeBean.class);
    }

    /**
     * 获取实名认证结果
     */
    public static Single<Optional<VerifyBean>> verify(String certifyId) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("certifyId", certifyId);
        // buildOptional makes callers receive an Optional of VerifyBean rather than the bean
        // itself, so they must check presence before use.
        return HttpBuilder.newInstance()
                .url(PATH_VERIFY)
                .params(params)
                .buildOptional(VerifyBean.class);
    }

    /**
     * 获取实名认证状态
     */
    public static Single<CertifyStateBean> certifyState() {
        // No params call at all, unlike the other methods, which always pass a map.
        return HttpBuilder.newInstance()
                .url(PATH_VERIFY_STATE)
                .build(CertifyStateBean.class);
    }
}
