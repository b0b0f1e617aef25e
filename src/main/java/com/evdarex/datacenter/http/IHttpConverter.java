package com.evdarex.datacenter.http;

import com.evdarex.datacenter.http.exceptions.ApiException;

import retrofit2.Response;

/**
 * Turns the raw string response of a request into its result.
 */
public interface IHttpConverter<T> {
    T convert(Response<String> response, HttpBuilder builder) throws ApiException;
}
