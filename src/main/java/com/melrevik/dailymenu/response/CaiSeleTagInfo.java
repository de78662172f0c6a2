/*
 * Gson model of the search tag reply. Each DataBean is a category name with its tag strings, kept
 * in the order the server sends them.
 */
package com.melrevik.dailymenu.response;

import java.util.List;

/**
 * Reply to api/search/tags: {"data":[{"name":str,"tags":[str]}]}, one entry per category.
 */
public class CaiSeleTagInfo extends BaseResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private List<String> tags;

        public String getName() {
            return name;
        }

        public List<String> getTags() {
            return tags;
        }
    }
}
