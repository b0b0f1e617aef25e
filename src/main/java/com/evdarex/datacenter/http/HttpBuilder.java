package com.evdarex.datacenter.http;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.core.Optional;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.proxy.SelfInfoProxy;

import io.reactivex.Single;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * One request: url (a path on the API host or an absolute URL), method and parameters, and the
 * converter that turns the response into the result.
 * <p>
 * POST (the default) sends jsonParams as a JSON body, else formParams as a form body, else params
 * as form fields. GET sends params as query parameters. Null parameter values are left out; lists
 * and arrays go as JSON text. Every request carries the DataCenter headers and, once logged in, the
 * "token" header.
 */
public class HttpBuilder {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    public static final String HEADER_TOKEN = "token";

    private static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_FORM = MediaType.get("application/x-www-form-urlencoded");

    private String url;
    private int method = METHOD_POST;
    private Map<String, Object> params;
    private String jsonParams;
    private String formParams;
    private IHttpConverter<?> converter;

    public static HttpBuilder newInstance() {
        return new HttpBuilder();
    }

    public HttpBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpBuilder method(int method) {
        this.method = method;
        return this;
    }

    public HttpBuilder params(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public HttpBuilder jsonParams(String jsonParams) {
        this.jsonParams = jsonParams;
        return this;
    }

    public HttpBuilder formParams(String formParams) {
        this.formParams = formParams;
        return this;
    }

    /**
     * Replaces the default HttpConverter of the result class.
     */
    public HttpBuilder converter(IHttpConverter<?> converter) {
        this.converter = converter;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getJsonParams() {
        return jsonParams;
    }

    /**
     * The data of the response; a response without data fails with a format error.
     */
    public <T> Single<T> build(Class<T> clazz) {
        return buildOptional(clazz).map(optional -> {
            if (!optional.isPresent()) {
                throw new ApiException(HttpResponseBaseBean.RESPONSE_CODE_HTTP_EXCEPTION,
                        Utils.getApp().getString(R.string.datacenter_http_response_format_error));
            }
            return optional.get();
        });
    }

    /**
     * The data of the response, empty when the server sent none.
     */
    @SuppressWarnings("unchecked")
    public <T> Single<Optional<T>> buildOptional(Class<T> clazz) {
        IHttpConverter<T> httpConverter = converter != null ? (IHttpConverter<T>) converter : new HttpConverter<>(clazz);
        return HttpWrapper.execute(this::newCall)
                .map(response -> {
                    checkStatus(response);
                    T data = httpConverter.convert(response, this);
                    return data == null ? Optional.<T>empty() : Optional.of(data);
                });
    }

    /**
     * PUTs the body to the url and gives the response body.
     */
    public Single<ResponseBody> upload(RequestBody body) {
        return HttpWrapper.execute(() -> {
                    HttpMethods methods = HttpMethods.getInstance();
                    return methods.getService().upload(methods.resolveUrl(url), body);
                })
                .map(response -> {
                    checkStatus(response);
                    return response.body();
                });
    }

    /**
     * GETs the url as a stream; the listener, if any, hears the bytes read.
     */
    public Single<ResponseBody> download(DownloadResponseBody.Listener listener) {
        return HttpWrapper.execute(() -> {
                    HttpMethods methods = HttpMethods.getInstance();
                    return methods.getService().download(methods.resolveUrl(url));
                })
                .map(response -> {
                    checkStatus(response);
                    return listener == null ? response.body() : new DownloadResponseBody(response.body(), listener);
                });
    }

    private Call<String> newCall() {
        HttpMethods methods = HttpMethods.getInstance();
        HttpUrl httpUrl = HttpUrl.get(methods.resolveUrl(url));
        Map<String, String> headers = new HashMap<>(DataCenter.getInstance().getHttpHeaders());
        String token = SelfInfoProxy.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put(HEADER_TOKEN, token);
        }
        if (method == METHOD_GET) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        urlBuilder.addQueryParameter(entry.getKey(), toText(entry.getValue()));
                    }
                }
            }
            return methods.getService().get(urlBuilder.build().toString(), headers);
        }
        return methods.getService().post(httpUrl.toString(), headers, newBody());
    }

    private RequestBody newBody() {
        if (jsonParams != null) {
            return RequestBody.create(jsonParams, MEDIA_TYPE_JSON);
        }
        if (formParams != null) {
            return RequestBody.create(formParams, MEDIA_TYPE_FORM);
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), toText(entry.getValue()));
                }
            }
        }
        return form.build();
    }

    /**
     * A list or array goes as its JSON text (e.g. "[1,2]"), anything else as its string.
     */
    private static String toText(Object value) {
        if (value instanceof Collection || value.getClass().isArray()) {
            return new Gson().toJson(value);
        }
        return String.valueOf(value);
    }

    /**
     * A non-2xx status fails with the status as code (400, 404, 415 and 500 have their texts).
     */
    private static void checkStatus(Response<?> response) throws ApiException {
        if (!response.isSuccessful()) {
            throw new ApiException(response.code(), HttpResponseBean.getCodeMessage(response.code()));
        }
    }
}
