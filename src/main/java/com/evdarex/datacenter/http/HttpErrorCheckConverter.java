/*
 * Converter for callers that want the raw JSON text. It handles the headers, parses only the base
 * envelope, and on a failure code runs the global failure handling before it throws.
 */
package com.evdarex.datacenter.http;

import com.google.gson.Gson;
import com.evdarex.datacenter.http.exceptions.ApiException;

import retrofit2.Response;

/**
 * Checks the envelope like HttpConverter (headers, global events, error codes) but hands back
 * the whole body string on success.
 */
public class HttpErrorCheckConverter implements IHttpConverter<String> {

    @Override
    public String convert(Response<String> response, HttpBuilder builder) throws ApiException {
        HttpConverter.handleHeaders(response.headers());
        String body = response.body();
        HttpResponseBaseBean baseBean = HttpConverter.gsonConvert(() -> new Gson().fromJson(body, HttpResponseBaseBean.class));
        if (!baseBean.isSuccess()) {
            HttpConverter.handleGlobalFailedEvent(baseBean.getCode(), builder);
            // Only the generic fail code keeps the server's own message; every other code gets the
            // fixed text for that code.
            throw new ApiException(baseBean.getCode(), baseBean.getCode() == HttpResponseBaseBean.RESPONSE_CODE_FAIL
                    ? baseBean.getMessage()
                    : HttpResponseBean.getCodeMessage(baseBean.getCode()));
        }
        return body;
    }
}
