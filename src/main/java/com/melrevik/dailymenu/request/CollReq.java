package com.melrevik.dailymenu.request;

/**
 * Collects a content item, or uncollects it when cancel is true.
 * Gson sends it as JSON: the field names are the keys (stubs/server/API.md).
 */
public class CollReq {
    private int uid;
    private int content_id;
    private boolean cancel;

    public CollReq(int uid, int content_id, boolean cancel) {
        this.uid = uid;
        this.content_id = content_id;
        this.cancel = cancel;
    }
}
