package com.melrevik.dailymenu.request;

/**
 * Reports a finished Google Play purchase.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class PaySuccReq {
    private String order_number;
    private String original_json;
    private String purchase_token;
    private String order_id;
    private String signature;

    public PaySuccReq(String order_number, String original_json, String purchase_token, String order_id, String signature) {
        this.order_number = order_number;
        this.original_json = original_json;
        this.purchase_token = purchase_token;
        this.order_id = order_id;
        this.signature = signature;
    }
}
