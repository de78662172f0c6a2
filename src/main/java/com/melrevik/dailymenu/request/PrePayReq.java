package com.melrevik.dailymenu.request;

/**
 * Creates a payment order for a credit pack.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class PrePayReq {
    private String product_id;
    private int uid;
    private int pay_type;

    public PrePayReq(String product_id, int uid, int pay_type) {
        this.product_id = product_id;
        this.uid = uid;
        this.pay_type = pay_type;
    }
}
