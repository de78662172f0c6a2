package com.melrevik.dailymenu.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.ui.user.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers. Dates travel as DATE_FORMAT text ("2024-03-05"), the form the server's date
 * parameter takes; the other date methods only make labels from it.
 */
public class Utils {

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** Minimum time between two taps, in milliseconds, for isFastClick. */
    private static final long CLICK_INTERVAL = 1000;
    private static long lastClickTime;

    public static String getCurrDateFor() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    private static Calendar calendar(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(date));
        return calendar;
    }

    /**
     * The weekday label, e.g. "星期二" for "2024-03-05".
     */
    public static String getWeek(String date) {
        return WEEK[calendar(date).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The short label, e.g. "3月5日" for "2024-03-05".
     */
    public static String getDate(String date) {
        Calendar calendar = calendar(date);
        return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    /**
     * The day of the month, e.g. 5 for "2024-03-05".
     */
    public static int getDateDay(String date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * True when a user is logged in; otherwise opens the login screen and returns false.
     */
    public static boolean checkLogin(Context context) {
        if (BaseApplication.getInstance().isLogin()) {
            return true;
        }
        LoginActivity.start(context);
        return false;
    }

    /**
     * The string under key, or "" when the object is null or has no such key.
     */
    public static String getJsonStrValue(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject == null || !jsonObject.has(key)) {
            return "";
        }
        return jsonObject.getString(key);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("", e);
            return "";
        }
    }

    public static void copyStrToClipboradr(Context context, String str) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", str));
    }

    /**
     * True when this tap comes less than CLICK_INTERVAL after the last counted one, so it should be
     * ignored.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
