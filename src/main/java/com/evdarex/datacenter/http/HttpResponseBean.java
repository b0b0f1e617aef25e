package com.evdarex.datacenter.http;

/**
 * The whole envelope: code, message and the typed data.
 */
public class HttpResponseBean<T> extends HttpResponseBaseBean {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
