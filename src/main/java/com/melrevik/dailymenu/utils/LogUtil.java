package com.melrevik.dailymenu.utils;

import android.util.Log;

/**
 * Debug log under one tag; a null message is logged as "null".
 */
public class LogUtil {

    private static final String TAG = "dailymenu";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg, Throwable t) {
        Log.d(TAG, String.valueOf(msg), t);
    }
}
