/*
 * Defines the code and message envelope that Gson fills from every response, the numeric codes the
 * client tells apart, and a table from codes to localized string resources. isSuccess treats only
 * 0 as success. HttpConverter uses the constants to choose events and exceptions. getCodeMessage
 * turns a code into display text and falls back to the generic failure string for any code missing
 * from the table.
 */
package com.evdarex.datacenter.http;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class HttpResponseBaseBean {

    public static final int RESPONSE_CODE_CANCEL = -1;

    /**
     * Used by HttpConverter.gsonConvert when a body cannot be parsed or parses to null.
     */
    public static final int RESPONSE_CODE_HTTP_EXCEPTION = -2;

    public static final int RESPONSE_CODE_IM_UNREAD_LIMITED = -102;

    public static final int RESPONSE_CODE_OPEN_ROOM_NEED_MODE = -101;

    public static final int RESPONSE_CODE_UNKNOWN_EXCEPTION = -200;

    public static final int RESPONSE_CODE_NEED_SEX = -100;

    /**
     * The only value isSuccess accepts.
     */
    public static final int RESPONSE_CODE_SUCCESS = 0;

    /**
     * The one failing code whose server message HttpConverter shows unchanged instead of a local
     * string.
     */
    public static final int RESPONSE_CODE_FAIL = 1;

    public static final int RESPONSE_CODE_NOT_FOUND = 404;

    public static final int RESPONSE_CODE_SERVER_ERROR = 500;

    public static final int RESPONSE_CODE_PARAMS_NOT_FOUND = 400;

    public static final int RESPONSE_CODE_UNSUPPORTED_TYPE = 415;

    public static final int RESPONSE_CODE_PARAMS_ERROR = 2;

    public static final int RESPONSE_CODE_CAPTCHA_ERROR = 3;

    public static final int RESPONSE_CODE_AUTH_CODE_ERROR = 4;

    public static final int RESPONSE_CODE_HEADER_ERROR = 5;

    public static final int RESPONSE_CODE_NEED_CAPTCHA = 6;

    public static final int RESPONSE_CODE_ROOM_NEED_PASSWORD = 7;

    /**
     * HttpConverter posts NotEnoughMoneyEvent for it, with a user id that depends on the request
     * URL.
     */
    public static final int RESPONSE_CODE_NOT_ENOUGH_MONEY = 9;

    /**
     * Both this code and 701 post TokenInvalidEvent.
     */
    public static final int RESPONSE_CODE_TOKEN_EXPIRED = 700;

    public static final int RESPONSE_CODE_TOKEN_NOT_EXIST = 701;

    public static final int RESPONSE_CODE_NEED_CERTIFY = 10;

    public static final int RESPONSE_CODE_NEED_UPGRADE = 11;

    public static final int RESPONSE_CODE_KICK = 12;

    public static final int RESPONSE_CODE_NEED_REAL_PERSON_VERIFY = 13;

    public static final int RESPONSE_CODE_NEED_VOICE_IDENTIFY = 14;

    public static final int RESPONSE_CODE_CALL_NOT_ENOUGH_HEARTBEAT = 15;

    public static final int RESPONSE_CODE_NEED_WITHDRAW = 16;

    public static final int RESPONSE_CODE_REFUSE_VIDEO_CALL_NUM = 17;

    /**
     * HttpConverter reparses this code's body with a data payload and throws
     * LoginForbiddenException instead of ApiException.
     */
    public static final int RESPONSE_CODE_LOGIN_FORBIDDEN = 18;

    public static final int RESPONSE_CODE_IM_GREET_LIMITED = 19;

    public static final int RESPONSE_CODE_IM_VIDEO_CALL_REFUSED_LIMITED = 20;

    public static final int RESPONSE_CODE_AUTH_CODE_SEND_FAILED = 1001;

    public static final int RESPONSE_CODE_PHONE_NUMBER_WRONG = 1002;

    public static final int RESPONSE_CODE_PHONE_NUMBER_IN_USE = 1003;

    public static final int RESPONSE_CODE_PHONE_NUMBER_NOT_EXIST = 1004;

    public static final int RESPONSE_CODE_ACCOUNT_ALREADY_LINKED_TO_PHONE = 1005;

    public static final int RESPONSE_CODE_NEED_VERIFY = 1006;

    public static final int RESPONSE_CODE_NAME_OR_ID_INVALID = 1007;

    public static final int RESPONSE_CODE_ROOM_NO_PERMISSION = 1008;

    public static final int RESPONSE_CODE_ROOM_WRONG_PASSWORD = 1009;

    public static final int RESPONSE_CODE_ACCOUNT_UNAVAILABLE = 1010;

    public static final int RESPONSE_CODE_ACCOUNT_ALREADY_LINKED_TO_THIRD = 1011;

    public static final int RESPONSE_CODE_THIRD_ACCOUNT_IN_USE = 1012;

    public static final int RESPONSE_CODE_FRIEND_ALREADY_EXIST = 1013;

    public static final int RESPONSE_CODE_FRIEND_APPLY_ALREADY_EXIST = 1014;

    /**
     * Shares NeedCertifyEvent with code 10 but passes true. It has no table entry, so its text is
     * the generic failure string.
     */
    public static final int RESPONSE_CODE_NEED_CZ_CERTIFY = 810;

    public static final int RESPONSE_CODE_ROOM_NOT_OPEN = 1015;

    /**
     * Maps a code to a string resource id. It is filled once in the static block and read only by
     * getCodeMessage. Codes such as 10, 11, 13 to 20 and 810 have no entry and fall back.
     */
    private static final Map<Integer, Integer> CODE_MESSAGES = new HashMap<Integer, Integer>();

    static {
        // Code 1 maps to the same string as the fallback, so its lookup text matches that of an
        // unknown code.
        CODE_MESSAGES.put(RESPONSE_CODE_FAIL, R.string.datacenter_http_code_failed);
        CODE_MESSAGES.put(RESPONSE_CODE_PARAMS_ERROR, R.string.datacenter_http_code_params_error);
        CODE_MESSAGES.put(RESPONSE_CODE_CAPTCHA_ERROR, R.string.datacenter_http_code_captcha_error);
        CODE_MESSAGES.put(RESPONSE_CODE_AUTH_CODE_ERROR, R.string.datacenter_http_code_auth_code_error);
        CODE_MESSAGES.put(RESPONSE_CODE_HEADER_ERROR, R.string.datacenter_http_code_header_error);
        CODE_MESSAGES.put(RESPONSE_CODE_NEED_CAPTCHA, R.string.datacenter_http_code_need_captcha);
        CODE_MESSAGES.put(RESPONSE_CODE_ROOM_NEED_PASSWORD, R.string.datacenter_http_code_room_need_password);
        CODE_MESSAGES.put(RESPONSE_CODE_NOT_ENOUGH_MONEY, R.string.datacenter_http_code_not_enough_money);
        CODE_MESSAGES.put(RESPONSE_CODE_KICK, R.string.datacenter_http_code_kick);
        CODE_MESSAGES.put(RESPONSE_CODE_PARAMS_NOT_FOUND, R.string.datacenter_http_code_params_not_found);
        CODE_MESSAGES.put(RESPONSE_CODE_NOT_FOUND, R.string.datacenter_http_code_not_found);
        CODE_MESSAGES.put(RESPONSE_CODE_UNSUPPORTED_TYPE, R.string.datacenter_http_code_unsupported_type);
        CODE_MESSAGES.put(RESPONSE_CODE_SERVER_ERROR, R.string.datacenter_http_code_server_error);
        CODE_MESSAGES.put(RESPONSE_CODE_TOKEN_EXPIRED, R.string.datacenter_http_code_token_expired);
        CODE_MESSAGES.put(RESPONSE_CODE_TOKEN_NOT_EXIST, R.string.datacenter_http_code_token_not_exist);
        CODE_MESSAGES.put(RESPONSE_CODE_AUTH_CODE_SEND_FAILED, R.string.datacenter_http_code_auth_code_send_failed);
        CODE_MESSAGES.put(RESPONSE_CODE_PHONE_NUMBER_WRONG, R.string.datacenter_http_code_phone_number_wrong);
        CODE_MESSAGES.put(RESPONSE_CODE_PHONE_NUMBER_IN_USE, R.string.datacenter_http_code_phone_number_in_use);
        CODE_MESSAGES.put(RESPONSE_CODE_PHONE_NUMBER_NOT_EXIST, R.string.datacenter_http_code_phone_number_not_exist);
        CODE_MESSAGES.put(RESPONSE_CODE_ACCOUNT_ALREADY_LINKED_TO_PHONE, R.string.datacenter_http_code_account_already_linked_to_phone);
        CODE_MESSAGES.put(RESPONSE_CODE_NEED_VERIFY, R.string.datacenter_http_code_need_verify);
        CODE_MESSAGES.put(RESPONSE_CODE_NAME_OR_ID_INVALID, R.string.datacenter_http_code_name_or_id_invalid);
        CODE_MESSAGES.put(RESPONSE_CODE_ROOM_NO_PERMISSION, R.string.datacenter_http_code_room_no_permission);
        CODE_MESSAGES.put(RESPONSE_CODE_ROOM_WRONG_PASSWORD, R.string.datacenter_http_code_room_wrong_password);
        CODE_MESSAGES.put(RESPONSE_CODE_ACCOUNT_UNAVAILABLE, R.string.datacenter_http_code_account_unavailable);
        CODE_MESSAGES.put(RESPONSE_CODE_ACCOUNT_ALREADY_LINKED_TO_THIRD, R.string.datacenter_http_code_account_already_linked_to_third);
        CODE_MESSAGES.put(RESPONSE_CODE_THIRD_ACCOUNT_IN_USE, R.string.datacenter_http_code_third_account_in_use);
        CODE_MESSAGES.put(RESPONSE_CODE_FRIEND_ALREADY_EXIST, R.string.datacenter_http_code_fried_already_exist);
        CODE_MESSAGES.put(RESPONSE_CODE_FRIEND_APPLY_ALREADY_EXIST, R.string.datacenter_http_code_fried_apply_already_exist);
        CODE_MESSAGES.put(RESPONSE_CODE_ROOM_NOT_OPEN, R.string.datacenter_http_code_room_not_open);
    }

    /**
     * Stays 0 when the JSON has no code field, so such a body counts as success.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return code == RESPONSE_CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "HttpResponseBaseBean{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Autoboxes the code for the map lookup. For example, 1006 resolves to the need-verify string,
     * while 10 finds no entry and returns the generic failed string.
     */
    public static String getCodeMessage(@ResponseCode int code) {
        Integer res = CODE_MESSAGES.get(code);
        if (res == null) {
            return Utils.getApp().getString(R.string.datacenter_http_code_failed);
        } else {
            return Utils.getApp().getString(res);
        }
    }

    /**
     * Has source retention and declares no values, so it marks intent only and is gone after
     * compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseCode {

    }
}
