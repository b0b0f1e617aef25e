package com.evdarex.datacenter.notify;

/**
 * {@link Constants#TYPE_MO_LIAO_MQTT_REPORT_SECURITY_TOKEN}: the server asks for a security token.
 */
public class MoLiaoMQTTReportSecurityTokenNotify extends BaseNotify<MoLiaoMQTTReportSecurityTokenNotify.Data> {
    public static class Data {
        private String bizId;

        public String getBizId() {
            return bizId;
        }
    }
}
