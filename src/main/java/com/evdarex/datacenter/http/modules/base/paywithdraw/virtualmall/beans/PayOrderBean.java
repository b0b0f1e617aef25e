/*
 * Holds the reply to submitting an order: a payInfo whose type tells the caller how to use its
 * data string, plus the new order's id. WeChatPayBean, nested inside, groups the string fields of
 * an app payment request; nothing in this class fills it from data, so a caller that needs it must
 * parse data into it separately.
 */
package com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans;

public class PayOrderBean {
    /**
     * Null before a parser fills it or when the reply has no payInfo, so check it before reading
     * type or data.
     */
    private PayInfoBean payInfo;

    public PayInfoBean getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfoBean payInfo) {
        this.payInfo = payInfo;
    }

    public static class PayInfoBean {
        /**
         * 1: pay through a third-party SDK with data, 2: open data as a web page.
         */
        private int type;
        /**
         * long id of the created order; stays 0 if never set.
         */
        private long orderId;
        /**
         * Raw string whose content is read according to type; turning it into WeChatPayBean is not
         * done here.
         */
        private String data;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * All seven fields, timestamp included, are Strings, so no numeric conversion happens in
         * this class.
         */
        public static class WeChatPayBean {
            private String appId;
            private String partnerId;
            private String prepayId;
            /**
             * Named packageValue because package is a reserved word in Java and cannot be a field
             * name.
             */
            private String packageValue;
            private String nonceStr;
            private String timestamp;
            /**
             * Stored exactly as given; this class performs no check on it.
             */
            private String sign;

            public String getAppId() {
                return appId;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public String getPartnerId() {
                return partnerId;
            }

            public void setPartnerId(String partnerId) {
                this.partnerId = partnerId;
            }

            public String getPrepayId() {
                return prepayId;
            }

            public void setPrepayId(String prepayId) {
                this.prepayId = prepayId;
            }

            public String getPackageValue() {
                return packageValue;
            }

            public void setPackageValue(String packageValue) {
                this.packageValue = packageValue;
            }

            public String getNonceStr() {
                return nonceStr;
            }

            public void setNonceStr(String nonceStr) {
                this.nonceStr = nonceStr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(String timestamp) {
                this.timestamp = timestamp;
            }

            public String getSign() {
                return sign;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }
        }
    }
}
