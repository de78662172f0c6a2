package com.melrevik.dailymenu.request;

/**
 * Deletes a saved custom menu.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class ReqDelcustom {
    private int id;

    public ReqDelcustom(int id) {
        this.id = id;
    }
}
