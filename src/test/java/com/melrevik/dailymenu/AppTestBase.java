package com.melrevik.dailymenu;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.server.MenuServer;
import com.melrevik.dailymenu.utils.SharePreUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server in-process before the app is created and points the app's server
 * setting at it; helpers wait on the paused main looper for the app's HTTP replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static MenuServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MenuServer.start(0);
        System.setProperty("dailymenu.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending replies arrive: idles the looper for a short while. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Accepts the agreement, as a user does once. */
    protected static void agreed() {
        SharePreUtil.getInstance().putBoolean("user_argee_is", true);
    }

    /** Logs a phone in on the server and stores the user in the app, as LoginActivity does. */
    protected static UserModel login(String phone) throws Exception {
        post("api/login/mobile/send", "{\"mobile\":\"" + phone + "\"}", null);
        JsonObject reply = post("api/login/mobile/auth",
                "{\"mobile\":\"" + phone + "\",\"code\":\"" + server.lastCode(phone) + "\"}", null);
        UserModel model = new Gson().fromJson(reply.get("data"), UserModel.class);
        BaseApplication.getInstance().setModel(model);
        BaseApplication.getInstance().setLogin(true);
        return model;
    }

    /** A request straight to the server, outside the app (for setting up data). */
    protected static JsonObject post(String path, String json, String token) throws Exception {
        Request.Builder b = new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) b.header("token", token);
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return new Gson().fromJson(r.body().string(), JsonObject.class);
        }
    }

    protected static JsonObject get(String pathAndQuery, String token) throws Exception {
        Request.Builder b = new Request.Builder().url(server.baseUrl() + pathAndQuery);
        if (token != null) b.header("token", token);
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return new Gson().fromJson(r.body().string(), JsonObject.class);
        }
    }

    /** Texts of the visible TextViews under v, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The dialog shown last, if it is showing. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }
}
