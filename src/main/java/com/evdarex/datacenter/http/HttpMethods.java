package com.evdarex.datacenter.http;

import androidx.annotation.NonNull;

import com.evdarex.datacenter.proxy.ServerConfigProxy;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Holds the HTTP client: the API host (set from the server config), the Retrofit service every
 * request goes through, and the server clock learned from the Date header of the responses.
 */
public class HttpMethods {
    private static final int TIMEOUT_SECONDS = 15;
    private static volatile HttpMethods sInstance;

    private final OkHttpClient mClient;
    private volatile String mBaseUrl;
    private volatile Service mService;
    /**
     * Server time minus local time, from the last response that carried a Date header.
     */
    private volatile long mServerTimeOffset;

    private HttpMethods() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    Date date = response.headers().getDate("Date");
                    if (date != null) {
                        mServerTimeOffset = date.getTime() - System.currentTimeMillis();
                    }
                    return response;
                })
                .build();
    }

    public static HttpMethods getInstance() {
        if (sInstance == null) {
            synchronized (HttpMethods.class) {
                if (sInstance == null) {
                    sInstance = new HttpMethods();
                }
            }
        }
        return sInstance;
    }

    /**
     * The API host that relative request paths are resolved against, e.g. "http://api.example.com:8080".
     */
    public synchronized void setBaseUrl(String baseUrl) {
        if (baseUrl.equals(mBaseUrl)) {
            return;
        }
        mBaseUrl = baseUrl;
        mService = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(mClient)
                .addConverterFactory(new StringConverterFactory())
                .build()
                .create(Service.class);
    }

    /**
     * Current time on the server clock, in milliseconds (the local clock until a response came).
     */
    public long getServerTime() {
        return System.currentTimeMillis() + mServerTimeOffset;
    }

    /**
     * Absolute URLs are kept; a path is appended to the API host.
     */
    String resolveUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        getService();
        String base = mBaseUrl;
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
    }

    /**
     * Before any setBaseUrl the API host of the stored server config is used.
     */
    Service getService() {
        if (mService == null) {
            setBaseUrl(ServerConfigProxy.getInstance().getData().getData().getApiServer());
        }
        return mService;
    }

    interface Service {
        @GET
        Call<String> get(@Url String url, @HeaderMap Map<String, String> headers);

        @POST
        Call<String> post(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);

        @PUT
        Call<ResponseBody> upload(@Url String url, @Body RequestBody body);

        @Streaming
        @GET
        Call<ResponseBody> download(@Url String url);
    }

    /**
     * Reads response bodies as strings (the envelope is parsed by the converters).
     */
    private static class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(@NonNull Type type, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
            if (type == String.class) {
                return (Converter<ResponseBody, String>) ResponseBody::string;
            }
            return null;
        }
    }
}
