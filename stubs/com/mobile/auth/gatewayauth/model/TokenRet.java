/*
 * Holds only a code, a message and a token, converted to and from JSON with Gson.
 */
package com.mobile.auth.gatewayauth.model;

import com.google.gson.Gson;

/**
 * Stand-in for the one-key login SDK's result: code ("600000" is success), message and token.
 */
public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public TokenRet(String code, String msg, String token) {
        this.code = code;
        this.msg = msg;
        this.token = token;
    }

    public static TokenRet fromJson(String json) {
        return new Gson().fromJson(json, TokenRet.class);
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
