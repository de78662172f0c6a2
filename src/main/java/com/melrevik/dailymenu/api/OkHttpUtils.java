package com.melrevik.dailymenu.api;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the app's clients derive from, so they share its connection pool and
 * dispatcher.
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;

    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
