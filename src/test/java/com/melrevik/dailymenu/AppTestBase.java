package com.melrevik.dailymenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melrevik.dailymenu.api.OkHttpUtils;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.server.MenuServer;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.ui.main.HomeFragment;
import com.melrevik.dailymenu.utils.SharePreUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server in-process before the app is created and points the app's server
 * setting at it; helpers wait on the paused main looper for the app's HTTP replies. Each test gets a
 * fresh EventBus and HTTP client, and the activities it launches are destroyed after it, so none
 * reaches the next test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static MenuServer server;
    private final List<ActivityController<?>> launched = new ArrayList<>();
    private final List<Held> holds = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = MenuServer.start(0);
        System.setProperty("dailymenu.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshEventBusAndClient() throws Exception {
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
        client(null);
    }

    private static void client(OkHttpUtils utils) throws Exception {
        Field f = OkHttpUtils.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, utils);
    }

    /** Sends the app's requests through interceptor for the rest of the test. */
    protected static void intercept(Interceptor interceptor) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        client(new OkHttpUtils() {
            @Override
            public OkHttpClient getOkHttpClient() {
                return client;
            }
        });
    }

    /** Whether the request's path and query contain part, e.g. "api/content/list?id=12". */
    private static boolean matches(Interceptor.Chain c, String part) {
        return (c.request().url().encodedPath() + "?" + c.request().url().encodedQuery()).contains(part);
    }

    /** The server's replies to part come with the HTTP status, their bodies unchanged. */
    protected static void replyStatus(String part, int status) throws Exception {
        intercept(c -> {
            okhttp3.Response r = c.proceed(c.request());
            return matches(c, part) ? r.newBuilder().code(status).build() : r;
        });
    }

    /** The app's next request to part fails as a lost connection does; later ones go through. */
    protected static void failOnce(String part) throws Exception {
        AtomicBoolean failed = new AtomicBoolean();
        intercept(c -> {
            if (matches(c, part) && failed.compareAndSet(false, true)) throw new IOException("网络连接失败");
            return c.proceed(c.request());
        });
    }

    /** Requests held back until released; the flags tell that one reached the hold and came back. */
    protected static class Held {
        private final CountDownLatch gate = new CountDownLatch(1);
        volatile boolean arrived, done;

        void release() {
            gate.countDown();
        }
    }

    /** Holds the app's requests to part until released, at the latest after the test. */
    protected Held hold(String part) throws Exception {
        Held held = new Held();
        holds.add(held);
        intercept(c -> {
            if (!matches(c, part)) return c.proceed(c.request());
            held.arrived = true;
            try {
                held.gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            okhttp3.Response r = c.proceed(c.request());
            held.done = true;
            return r;
        });
        return held;
    }

    /**
     * Lets held and pending replies arrive, then takes the launched activities down to destroyed,
     * newest first.
     */
    @After
    public void closeLaunched() {
        for (Held held : holds) held.release();
        if (launched.isEmpty()) return;
        settle();
        for (int i = launched.size() - 1; i >= 0; i--) launched.get(i).close();
    }

    /** Creates, starts and resumes an activity; it is destroyed after the test. */
    protected <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent in) {
        ActivityController<T> c = Robolectric.buildActivity(cls, in).setup();
        launched.add(c);
        return c;
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent in) {
        return controller(cls, in).get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, null);
    }

    /**
     * Starts the app on today's menu, with the agreement accepted, once the level list has arrived
     * (its reply puts a new HomeFragment in place) and that HomeFragment holds its attribute lists.
     */
    protected MainActivity startHome() {
        agreed();
        MainActivity a = launch(MainActivity.class);
        waitFor("home", () -> BaseApplication.getInstance().getStudyLevelInfo() != null && attributes(a) != null);
        return a;
    }

    private static Object attributes(MainActivity a) {
        a.getFragmentManager().executePendingTransactions();
        try {
            Field f = HomeFragment.class.getDeclaredField("caiAttrInfoData");
            f.setAccessible(true);
            return f.get(a.getFragmentManager().findFragmentById(R.id.main_center1));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Launches the activity that from started last, which must be cls. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent in = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", in);
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return launch(cls, in);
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

    /** Reads the server's state under its lock. */
    protected static <T> T locked(Supplier<T> s) {
        synchronized (server) {
            return s.get();
        }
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

    /** Texts of the dialog, none if there is no dialog. */
    protected static List<String> texts(Dialog d) {
        return d == null ? List.of() : texts(d.getWindow().getDecorView());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The RecyclerView inside the EasyRecyclerView id. */
    protected static RecyclerView list(Activity a, int id) {
        return (RecyclerView) ((ViewGroup) a.findViewById(id)).getChildAt(0);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog shown last, if it is showing. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }
}
