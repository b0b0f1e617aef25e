package com.evdarex.datacenter.notify;

/**
 * The envelope of a notify as the server sends it over MQTT (and in custom IM messages):
 * {"type": code of {@link Constants}, "time": server time, "data": payload}.
 */
public class BaseNotify<T> {
    private int type;
    private long time;
    private T data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
