/*
 * Turns a Retrofit string response into the typed payload of a code, message and data envelope, or
 * into an ApiException. convert first reports any bizId header on the shared event bus, then
 * parses the body once into the base envelope just to read the code, and only then parses it again
 * with the generic type that fits the outcome. Failure codes are sent to app-wide listeners
 * through handleGlobalFailedEvent before the exception is thrown, so both the caller and
 * subscribers see the failure. Every Gson parse goes through gsonConvert, which turns malformed
 * JSON and a null result into the same format-error ApiException.
 */
package com.evdarex.datacenter.http;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.event.IMGreetLimitedEvent;
import com.evdarex.datacenter.event.IMUnreadLimitedEvent;
import com.evdarex.datacenter.event.IMVideoCallRefusedLimitedEvent;
import com.evdarex.datacenter.event.NeedCertifyEvent;
import com.evdarex.datacenter.event.NeedRealPersonEvent;
import com.evdarex.datacenter.event.NeedUpgradeEvent;
import com.evdarex.datacenter.event.NotEnoughMoneyEvent;
import com.evdarex.datacenter.event.ReportSecurityTokenEvent;
import com.evdarex.datacenter.event.TokenInvalidEvent;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;
import com.evdarex.datacenter.utils.EventBusUtil;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class HttpConverter<T> implements IHttpConverter<T> {

    /**
     * One bus shared by every converter instance and by the static helpers; listeners must
     * register on this instance to receive the events posted here.
     */
    public static final EventBus EVENT_BUS = EventBusUtil.newInstance();

    /**
     * Kept because T is erased at runtime; it supplies the data type when building
     * HttpResponseBean<T> for the success parse.
     */
    private final Class<T> mClass;

    public HttpConverter(Class<T> clazz) {
        mClass = clazz;
    }

    @Override
    public T convert(Response<String> response, HttpBuilder builder) throws ApiException {
        // Runs before any body parsing, so a bizId is reported even when the body is malformed or
        // carries a failure code.
        handleHeaders(response.headers());

        String body = response.body();
        // This first pass reads only code and message; a null or empty body makes Gson return
        // null, which gsonConvert turns into a format-error ApiException.
        HttpResponseBaseBean baseBean = gsonConvert(() -> new Gson().fromJson(body, HttpResponseBaseBean.class));
        if (!baseBean.isSuccess()) {
            // Events go out before the throw, e.g. code 700 posts TokenInvalidEvent and then
            // throws ApiException with code 700.
            handleGlobalFailedEvent(baseBean.getCode(), builder);
            if (baseBean.getCode() == HttpResponseBaseBean.RESPONSE_CODE_LOGIN_FORBIDDEN) {
                // Only this code is reparsed with a data payload, typed as
                // LoginForbiddenException.Data; if the body has no data field, the exception
                // receives null data.
                HttpResponseBean<LoginForbiddenException.Data> bean = gsonConvert(() -> new Gson()
                        .fromJson(body, TypeToken
                                .<HttpResponseBean<LoginForbiddenException.Data>>getParameterized(
                                        HttpResponseBean.class,
                                        LoginForbiddenException.Data.class).getType()
                        ));
                throw new LoginForbiddenException(baseBean.getMessage(), bean.getData());
            } else {
                Log.d("请求失败", response.raw().request().url().toString());
                // Only code 1 passes the server's own message through; any other failing code,
                // e.g. 3, gets a local text looked up by code, and the server message is dropped.
                throw new ApiException(baseBean.getCode(), baseBean.getCode() == HttpResponseBaseBean.RESPONSE_CODE_FAIL
                        ? baseBean.getMessage()
                        : HttpResponseBean.getCodeMessage(baseBean.getCode()));
            }
        } else {
            // The envelope must be non-null, but its data field may be null, and it is then
            // returned as null.
            HttpResponseBean<T> bean = gsonConvert(() -> new Gson()
                    .fromJson(
                            body,
                            TypeToken.<HttpResponseBean<T>>getParameterized(HttpResponseBean.class, mClass).getType()
                    ));
            return bean.getData();
        }
    }

    /**
     * An absent or empty bizId posts nothing.
     */
    public static void handleHeaders(Headers headers) {
        String bizId = headers.get("bizId");
        if (!TextUtils.isEmpty(bizId)) {
            EVENT_BUS.post(new ReportSecurityTokenEvent(bizId));
        }
    }

    /**
     * Only JsonSyntaxException is caught; other runtime exceptions from the converter pass through
     * unchanged. A null result fails with the same code, -2, and the same message as bad JSON.
     */
    public static <T> T gsonConvert(GsonConverter<T> converter) throws ApiException {
        T data;
        try {
            data = converter.doConvert();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new ApiException(HttpResponseBaseBean.RESPONSE_CODE_HTTP_EXCEPTION,
                    Utils.getApp().getString(R.string.datacenter_http_response_format_error));
        }

        if (data == null) {
            throw new ApiException(HttpResponseBaseBean.RESPONSE_CODE_HTTP_EXCEPTION,
                    Utils.getApp().getString(R.string.datacenter_http_response_format_error));
        }

        return data;
    }

    /**
     * Lets callers pass the parse as a lambda, so it runs inside gsonConvert's try block.
     */
    public interface GsonConverter<T> {
        T doConvert() throws JsonSyntaxException;
    }

    /**
     * Codes without a case post nothing. builder is read only for code 9. Codes 10 and 810 both
     * post NeedCertifyEvent, and 810 passes true.
     */
    public static void handleGlobalFailedEvent(int code, HttpBuilder builder) {
        switch (code) {
            case HttpResponseBaseBean.RESPONSE_CODE_TOKEN_EXPIRED:
            case HttpResponseBaseBean.RESPONSE_CODE_TOKEN_NOT_EXIST:
                EVENT_BUS.post(new TokenInvalidEvent());
                break;
            case HttpResponseBaseBean.RESPONSE_CODE_NEED_UPGRADE:
                EVENT_BUS.post(new NeedUpgradeEvent());
                break;
            case HttpResponseBaseBean.RESPONSE_CODE_NEED_CERTIFY:
                EVENT_BUS.post(new NeedCertifyEvent());
                break;
            case HttpResponseBaseBean.RESPONSE_CODE_IM_GREET_LIMITED:
                EVENT_BUS.post(new IMGreetLimitedEvent());
                break;
            case HttpResponseBaseBean.RESPONSE_CODE_IM_VIDEO_CALL_REFUSED_LIMITED:
                EVENT_BUS.post(new IMVideoCallRefusedLimitedEvent());
                break;
            case HttpResponseBaseBean.RESPONSE_CODE_IM_UNREAD_LIMITED:
                EVENT_BUS.post(new IMUnreadLimitedEvent());
                break;
            case HttpResponseBaseBean.RESPONSE_CODE_NEED_REAL_PERSON_VERIFY:
                EVENT_BUS.post(new NeedRealPersonEvent());
                break;
            case HttpResponseBaseBean.RESPONSE_CODE_NEED_CZ_CERTIFY:
                EVENT_BUS.post(new NeedCertifyEvent(true));
                break;
            case HttpResponseBaseBean.RESPONSE_CODE_NOT_ENOUGH_MONEY:
                // the target user id comes from the JSON body or from the query params, depending on the endpoint
                switch (builder.getUrl()) {
                    // For JSON-body endpoints, userId may be any Number. If the params cannot be
                    // parsed or lack userId, a JSONException is logged and no event is posted.
                    case "/api/chat/call/apply/video":
                        try {
                            JSONObject json = new JSONObject(builder.getJsonParams());
                            Long userId = ((Number) json.get("userId")).longValue();
                            EVENT_BUS.post(new NotEnoughMoneyEvent(userId));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "/api/chat/call/apply/video/variable":
                        try {
                            JSONObject json = new JSONObject(builder.getJsonParams());
                            Long userId = ((Number) json.get("userId")).longValue();
                            EVENT_BUS.post(new NotEnoughMoneyEvent(userId));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "/api/chat/call/apply":
                        // Query-param endpoints expect userId stored as a Long. This variable is
                        // reused by the agree case below.
                        long userId = (Long) builder.getParams().get("userId");
                        EVENT_BUS.post(new NotEnoughMoneyEvent(userId));
                        break;
                    case "/api/chat/call/agree":
                        userId = (Long) builder.getParams().get("userId");
                        EVENT_BUS.post(new NotEnoughMoneyEvent(userId));
                        break;
                    case "/api/chat/call/back":
                        try {
                            JSONObject json = new JSONObject(builder.getJsonParams());
                            Long userId2 = ((Number) json.get("userId")).longValue();
                            EVENT_BUS.post(new NotEnoughMoneyEvent(userId2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "/api/hall/heartbeat":
                        try {
                            JSONObject json = new JSONObject(builder.getJsonParams());
                            Long userId3 = ((Number) json.get("userId")).longValue();
                            EVENT_BUS.post(new NotEnoughMoneyEvent(userId3));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "/api/hall/gift/shop":
                        long userId4 = (Long) builder.getParams().get("userId");
                        EVENT_BUS.post(new NotEnoughMoneyEvent(userId4));
                        break;
                    default:
                        // Matching is on the exact string from getUrl, so any other value posts
                        // the event with a null user id.
                        EVENT_BUS.post(new NotEnoughMoneyEvent(null));
                        break;
                }
                break;
        }
    }
}
