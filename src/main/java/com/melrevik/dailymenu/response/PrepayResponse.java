/*
 * Holds a server-made pre-order: the order number that identifies it and the WeChat pay
 * parameters. PayUtils.openWXPayPage copies each InfoBean field one to one into a WeChat PayReq,
 * so these fields must reach it unchanged.
 */
package com.melrevik.dailymenu.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to api/iap/pre: {"data":{"order_number":str,"info":{WeChat pay parameters}}}.
 */
public class PrepayResponse extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String order_number;
        private InfoBean info;

        public String getOrder_number() {
            return order_number;
        }

        public InfoBean getInfo() {
            return info;
        }

        public static class InfoBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * The JSON key is package, which is a Java keyword, so the field takes another name
             * and the annotation maps Gson back to the key.
             */
            @SerializedName("package")
            private String packageValue;
            private String noncestr;
            /**
             * Kept as a String because PayReq.timeStamp is assigned from it directly.
             */
            private String timestamp;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getPackageValue() {
                return packageValue;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
