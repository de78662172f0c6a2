package com.melrevik.dailymenu.request;

/**
 * Unlocks a product with credits.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class StuUnlockReq {
    private int uid;
    private int product_type;
    private String product_id;

    public StuUnlockReq(int uid, int product_type, String product_id) {
        this.uid = uid;
        this.product_type = product_type;
        this.product_id = product_id;
    }
}
