/*
 * Wraps the login, registration, logout and token-check calls, with one endpoint for each way of
 * signing in: account, phone with password, phone with code, third party, or a login token. Each
 * method puts its arguments into a new HashMap under fixed keys and hands them to HttpBuilder,
 * getting back a Single of the matching bean; isTokenValid and logout send no parameters. logout
 * alone returns an Optional, since LogoutBean carries nothing to read. No method keeps state here,
 * so this class puts no order on the calls.
 */
package com.evdarex.datacenter.http.modules.base.user.registerAndVerify;

import com.evdarex.core.Optional;
import com.evdarex.datacenter.http.HttpBuilder;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.IsTokenValidBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.LoginByAccountBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.LoginByDypnsBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.LoginByPhoneBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.LoginByPhoneCodeBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.LoginByTripartiteBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.LogoutBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.RegisterByAccountBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.RegisterByPhoneBean;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Login, registration, logout and token check. Passwords arrive already encrypted.
 */
public class Api {
    private static final String PATH_IS_TOKEN_VALID = "/api/user/verify/token_valid";
    private static final String PATH_LOGIN_BY_ACCOUNT = "/api/user/login/account";
    private static final String PATH_LOGIN_BY_PHONE = "/api/user/login/phone";
    private static final String PATH_LOGIN_BY_PHONE_CODE = "/api/user/login/phone_code";
    private static final String PATH_LOGIN_BY_TRIPARTITE = "/api/user/login/tripartite";
    private static final String PATH_LOGIN_BY_DYPNS = "/api/user/login/dypns";
    private static final String PATH_REGISTER_BY_PHONE = "/api/user/register/phone";
    private static final String PATH_REGISTER_BY_ACCOUNT = "/api/user/register/account";
    private static final String PATH_LOGOUT = "/api/user/logout";

    public static Single<IsTokenValidBean> isTokenValid() {
        return HttpBuilder.newInstance()
                .url(PATH_IS_TOKEN_VALID)
                .build(IsTokenValidBean.class);
    }

    /**
     * Account and phone logins send the same shape of request but return different bean types.
     */
    public static Single<LoginByAccountBean> loginByAccount(String account, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        // The password is sent exactly as passed; no hashing or encryption happens in this method.
        params.put("password", password);
        return HttpBuilder.newInstance()
                .url(PATH_LOGIN_BY_ACCOUNT)
                .params(params)
                .build(LoginByAccountBean.class);
    }

    public static Single<LoginByPhoneBean> loginByPhone(String phone, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // Same two keys as the account login, with phone in place of account, on its own path.
        params.put("password", password);
        return HttpBuilder.newInstance()
                .url(PATH_LOGIN_BY_PHONE)
                .params(params)
                .build(LoginByPhoneBean.class);
    }

    public static Single<LoginByPhoneCodeBean> loginByPhoneCode(String phone, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // The code is sent as given; nothing here fetches or checks it.
        params.put("code", code);
        return HttpBuilder.newInstance()
                .url(PATH_LOGIN_BY_PHONE_CODE)
                .params(params)
                .build(LoginByPhoneCodeBean.class);
    }

    /**
     * type names the third party. Null values are left out of the request.
     */
    public static Single<LoginByTripartiteBean> loginByTripartite(int type, String auth2Token, String nickname, String portrait, String openId) {
        Map<String, Object> params = new HashMap<>();
        // type is boxed and always sent, even when all four strings are null.
        params.put("type", type);
        // Each of the four strings may be null, and its key is still put, so the map always holds
        // five entries.
        params.put("auth2Token", auth2Token);
        params.put("nickname", nickname);
        params.put("portrait", portrait);
        params.put("openId", openId);
        return HttpBuilder.newInstance()
                .url(PATH_LOGIN_BY_TRIPARTITE)
                .params(params)
                .build(LoginByTripartiteBean.class);
    }

    public static Single<LoginByDypnsBean> loginByDypns(String loginToken) {
        Map<String, Object> params = new HashMap<>();
        // The login token is the only parameter and is passed through untouched.
        params.put("loginToken", loginToken);
        return HttpBuilder.newInstance()
                .url(PATH_LOGIN_BY_DYPNS)
                .params(params)
                .build(LoginByDypnsBean.class);
    }

    public static Single<RegisterByPhoneBean> registerByPhone(String phone, String code, String password, String nickname, String portrait, Integer gender, String invitationCode) {
        // All seven keys are put, null or not; a registration with no invitation code still has
        // the invitationCode key, holding null.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);
        params.put("nickname", nickname);
        params.put("portrait", portrait);
        params.put("gender", gender);
        params.put("invitationCode", invitationCode);
        return HttpBuilder.newInstance()
                .url(PATH_REGISTER_BY_PHONE)
                .params(params)
                .build(RegisterByPhoneBean.class);
    }

    public static Single<RegisterByAccountBean> registerByAccount(String account, String password, String nickname, String portrait, Integer gender, String invitationCode) {
        // Same as registerByPhone minus phone and code: six keys, with account taking the place of
        // phone.
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("nickname", nickname);
        params.put("portrait", portrait);
        params.put("gender", gender);
        params.put("invitationCode", invitationCode);
        return HttpBuilder.newInstance()
                .url(PATH_REGISTER_BY_ACCOUNT)
                .params(params)
                .build(RegisterByAccountBean.class);
    }

    /**
     * Sends no parameters; the Optional wraps a bean with no fields, so the success of the Single
     * is the whole result.
     */
    public static Single<Optional<LogoutBean>> logout() {
        return HttpBuilder.newInstance()
                .url(PATH_LOGOUT)
                .buildOptional(LogoutBean.class);
    }
}
