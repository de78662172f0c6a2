package com.melrevik.dailymenu.response;

/**
 * Reply to api/redeem_code/use as MainActivity reads it: {"data":{"alert":str}}.
 */
public class CodeUserInfo extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String alert;

        public String getAlert() {
            return alert;
        }
    }
}
