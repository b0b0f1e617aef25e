package com.evdarex.datacenter.exception;

/**
 * A failed MQTT connect; the code is one of MQTTClient.CONNECT_CODE_*.
 */
public class MQTTConnectException extends CodeException {
    public MQTTConnectException(int code, String message) {
        super(code, message);
    }
}
