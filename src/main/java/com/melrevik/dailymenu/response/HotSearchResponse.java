/*
 * Holds the hot search words; the getter returns the stored list itself, not a copy.
 */
package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/search/hot: {"data":[word, ...]}.
 */
public class HotSearchResponse extends BaseResponse {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
