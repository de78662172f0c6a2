/*
 * Holds the message the server returns when an in-app purchase is finished, read as
 * getData().getAlert().
 */
package com.melrevik.dailymenu.response;

/**
 * Reply to api/googlePlayIAP/finish: {"data":{"alert":str}}.
 */
public class PaysuccResponse extends BaseResponse {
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
