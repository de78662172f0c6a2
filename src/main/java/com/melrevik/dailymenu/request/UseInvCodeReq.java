package com.melrevik.dailymenu.request;

/**
 * Redeems an invitation code for a user.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class UseInvCodeReq {
    private String code;
    private int uid;

    public UseInvCodeReq(String code, int uid) {
        this.code = code;
        this.uid = uid;
    }
}
