/*
 * Six requests around selling a WeChat id, each built through HttpBuilder and returned as a
 * Single. The seller stores an id and a price through setting, and info reads back the approved
 * id, the id under audit and the price. A buyer checks another user with have and view, and can
 * invite or purchase by that user's id. Calls whose beans have no fields use buildOptional and
 * only signal success.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.wechat;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.HaveBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InviteBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.PurchaseBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.SettingBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.ViewBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * The WeChat id a user sells to others: setting it, asking for it and buying it.
 */
public class Api {
    /**
     * Takes "wechat" and "pay".
     */
    private static final String PATH_SETTING = "/api/user/wechat/setting";
    private static final String PATH_INFO = "/api/user/wechat/info";
    /**
     * The four paths below each take one "userId".
     */
    private static final String PATH_HAVE = "/api/user/wechat/have";
    private static final String PATH_VIEW = "/api/user/wechat/view";
    private static final String PATH_INVITE = "/api/user/wechat/invite";
    private static final String PATH_PURCHASE = "/api/user/wechat/purchase";

    /**
     * Sends the id string and the price unchanged; pay is a long, so a price is a whole number in
     * whatever unit the server uses.
     */
    public static Single<Optional<SettingBean>> setting(String wechat, long pay) {
        Map<String, Object> params = new HashMap<>();
        params.put("wechat", wechat);
        params.put("pay", pay);
        return HttpBuilder.newInstance()
                .url(PATH_SETTING)
                .params(params)
                .buildOptional(SettingBean.class);
    }

    /**
     * Takes no params, so it reads the caller's own setting.
     */
    public static Single<InfoBean> info() {
        return HttpBuilder.newInstance()
                .url(PATH_INFO)
                .build(InfoBean.class);
    }

    /**
     * Returns a single boolean for the target user.
     */
    public static Single<HaveBean> have(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_HAVE)
                .params(params)
                .build(HaveBean.class);
    }

    /**
     * Parses a ViewBean; its fields are not shown here.
     */
    public static Single<ViewBean> view(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_VIEW)
                .params(params)
                .build(ViewBean.class);
    }

    /**
     * Returns an Optional because InviteBean has no fields.
     */
    public static Single<Optional<InviteBean>> invite(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_INVITE)
                .params(params)
                .buildOptional(InviteBean.class);
    }

    /**
     * Sends only the target user's id; the price is not sent by the client.
     */
    public static Single<PurchaseBean> purchase(long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        return HttpBuilder.newInstance()
                .url(PATH_PURCHASE)
                .params(params)
                .build(PurchaseBean.class);
    }
}
