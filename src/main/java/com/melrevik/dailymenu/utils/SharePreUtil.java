/*
 * A lazily created singleton over one private preferences file named "dailymenu". Each call
 * fetches the preferences from the application again, so the instance itself holds no data.
 * Booleans are stored directly. String lists go through Gson to and from JSON array strings, and a
 * missing key reads back as an empty list.
 */
package com.melrevik.dailymenu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrevik.dailymenu.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared preferences. String lists are stored as JSON arrays.
 */
public class SharePreUtil {

    private static SharePreUtil instance;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized SharePreUtil getInstance() {
        if (instance == null) {
            instance = new SharePreUtil();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("dailymenu", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply makes the new value visible to readers at once and writes it to disk in the
        // background.
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * A new mutable list each call, empty when nothing is stored.
     */
    public List<String> getSearchStringList(String key) {
        // The anonymous TypeToken subclass keeps the ArrayList<String> type that erasure would
        // drop, so Gson builds a list of strings. The "[]" default gives an empty list for a key
        // that was never written.
        return new Gson().fromJson(prefs().getString(key, "[]"), new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void putSearchStringList(String key, List<String> list) {
        // The whole list is written again as one JSON string, replacing whatever was stored under
        // the key.
        prefs().edit().putString(key, new Gson().toJson(list)).apply();
    }
}
