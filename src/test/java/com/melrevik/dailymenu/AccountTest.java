/*
 * Robolectric tests of the account flows: SMS login, email registration and password reset,
 * logout, redeem codes, contact email and agreement pages. Each test seeds data by posting
 * straight to the in-process server, then drives the real activities by typing into and clicking
 * views. It waits for the app's asynchronous replies with waitFor or settle, and checks the
 * outcome both in the UI and in the server's state read under its lock. The server lives for the
 * whole class, so each test uses its own phone number or email, keeping one test's users out of
 * another's.
 */
package com.melrevik.dailymenu;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.server.MenuServer;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.ui.UserArgeeActivity;
import com.melrevik.dailymenu.ui.WebViewActivity;
import com.melrevik.dailymenu.ui.user.AboutUsActivity;
import com.melrevik.dailymenu.ui.user.FeedBackActivity;
import com.melrevik.dailymenu.ui.user.ForgetPassActivity;
import com.melrevik.dailymenu.ui.user.LoginActivity;
import com.melrevik.dailymenu.ui.user.RegisterActivity;
import com.melrevik.dailymenu.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {
    /**
     * The contact address the server hands the app; it is compared with BaseApplication's email
     * and with the About and Feedback screens.
     */
    private static final String EMAIL = "support@menuapp.example";

    /**
     * Sets the agreement flag before launch, opens the third tab (the user centre holding
     * user_name, user_coin, set_code and set_logout) and settles so its first requests have
     * replied before the caller looks at it.
     */
    private MainActivity userCentre() {
        agreed();
        MainActivity a = launch(MainActivity.class);
        a.findViewById(R.id.main_tab3).performClick();
        settle();
        return a;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Scans the server's users under its lock and returns null when no user has this email, which
     * the wrong-code test uses to prove no account was made.
     */
    private static MenuServer.User byEmail(String email) {
        return locked(() -> server.users.values().stream().filter(u -> email.equals(u.email)).findFirst().orElse(null));
    }

    /**
     * Registers an account outside the app; the send call must come first, because the validate
     * call reads the code it stored on the server.
     */
    private static void register(String email, String pass) throws Exception {
        post("api/login/mobile/send", "{\"email\":\"" + email + "\"}", null);
        post("api/user/register/validate_code", "{\"email\":\"" + email + "\",\"code\":\""
                + server.lastCode(email) + "\",\"password\":\"" + pass + "\"}", null);
    }

    /**
     * Gives a six-digit code sure to differ from code: "000000" yields "111111", anything else
     * yields "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * re_down turning visible is the screen's sign that the code request succeeded; the server
     * must then hold a code for that phone or email.
     */
    private static void codeSent(Activity a, String to) {
        waitFor("code sent", () -> a.findViewById(R.id.re_down).getVisibility() == View.VISIBLE);
        assertTrue(server.lastCode(to) != null);
    }

    /**
     * Opens the redeem dialog, fills in the code and confirms; dialog() is null when nothing is
     * showing, so the set_code tap must open it.
     */
    private static void redeem(MainActivity a, String code) {
        click(a, R.id.set_code);
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.inv_code)).setText(code);
        d.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void logsInWithSmsCodeAndTabsReload() throws Exception {
        String phone = "13800000020";
        post("api/login/mobile/send", "{\"mobile\":\"" + phone + "\"}", null);
        JsonObject user = post("api/login/mobile/auth", "{\"mobile\":\"" + phone + "\",\"code\":\""
                + server.lastCode(phone) + "\"}", null).getAsJsonObject("data");
        post("api/menu/change_info", "{\"date\":\"" + Utils.getCurrDateFor() + "\",\"type\":1,\"name\":\"周末早午餐\","
                + "\"people\":2,\"dish\":3,\"cuisine\":\"川菜\",\"flavor\":\"辣\"}", user.get("token").getAsString());
        // The user starts with 0 coins (see redeemsCodeInUserCentre), so the 20 coins expected in
        // the header later come from this code.
        post("api/redeem_code/use", "{\"code\":\"A1B2C3D4\",\"uid\":" + user.get("id") + "}", null);
        post("api/custom_menu/add", "{\"name\":\"常用早餐\",\"people\":2,\"dish\":0,\"cuisine\":\"川菜\","
                + "\"flavor\":\"辣\",\"food_list\":[]}", user.get("token").getAsString());

        // The tabs' views are made again first; the tabs still follow the login.
        MainActivity a = startHome();
        // Visiting tabs 2 and 3 while logged out creates their fragments, so the detach and attach
        // below have a fragment for each container.
        click(a, R.id.main_tab2);
        click(a, R.id.main_tab3);
        settle();
        FragmentManager fm = a.getFragmentManager();
        for (int id : new int[]{R.id.main_center1, R.id.main_center2, R.id.main_center3}) {
            Fragment tab = fm.findFragmentById(id);
            // commitNow runs each transaction at once, so every tab's view is destroyed and
            // rebuilt before the login starts.
            fm.beginTransaction().detach(tab).commitNow();
            fm.beginTransaction().attach(tab).commitNow();
        }
        click(a, R.id.user_name);
        LoginActivity l = next(a, LoginActivity.class);
        type(l, R.id.login_phone, phone);
        // Ticks the agreement box; without it get_code only shows the agreement toast (see the
        // login rules test).
        click(l, R.id.un_select);
        click(l, R.id.get_code);
        codeSent(l, phone);
        type(l, R.id.login_code, server.lastCode(phone));
        click(l, R.id.sure_ok);
        waitFor("login closes", l::isFinishing);
        waitFor("header", () -> text(a, R.id.user_name).equals(user.get("unique_id").getAsString())
                && text(a, R.id.user_coin).equals("20"));
        // The logout row shows only while logged in; the logout test checks it returns to GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_logout).getVisibility());
        click(a, R.id.main_tab1);
        waitFor("user's menu", () -> texts(a).contains("周末早午餐"));
        click(a, R.id.main_tab2);
        // Tab 2 lists a saved menu name behind this marker and spacing, and the comparison is
        // exact.
        waitFor("user's saved menus", () -> texts(a.findViewById(R.id.main_center2)).contains("◆        常用早餐"));
    }

    @Test // without a connection the user centre asks for the user's data once, not again and again
    public void failedUserDataIsNotAskedForAgainAndAgain() throws Exception {
        // Logging in first makes the user centre ask for user info; login posts with its own
        // client, so the interceptor never sees it.
        login("13800000097");
        AtomicInteger asked = new AtomicInteger();
        intercept(c -> {
            // Only user/info requests are counted and failed; the rest reach the server.
            if (!c.request().url().encodedPath().endsWith("api/user/info")) return c.proceed(c.request());
            asked.incrementAndGet();
            throw new IOException("网络连接失败");
        });
        userCentre();
        waitFor("asked", () -> asked.get() > 0);
        // settle idles the looper for about 600 ms, long enough for a retry loop to show up as a
        // second request.
        settle();
        assertEquals(1, asked.get());
    }

    /**
     * Checks each refusal in turn: the agreement box unticked, an empty phone, a wrong code, and
     * an error status on the code check.
     */
    @Test // login rules: agreement box, empty phone, wrong code
    public void loginRefusedWithoutAgreementPhoneOrRightCode() throws Exception {
        String phone = "13800000099";
        LoginActivity l = launch(LoginActivity.class);
        type(l, R.id.login_phone, phone);
        type(l, R.id.login_code, "123456");
        click(l, R.id.get_code);
        assertEquals("请勾选用户协议和隐私政策", toast());
        // Clearing the last toast lets the next assert tell a fresh toast from the earlier one
        // with the same text.
        ShadowToast.reset();
        click(l, R.id.sure_ok);
        assertEquals("请勾选用户协议和隐私政策", toast());
        // The settle lets any request already sent reach the server before checking that no code
        // was stored.
        settle();
        assertNull(server.lastCode(phone));

        click(l, R.id.un_select);
        type(l, R.id.login_phone, "");
        click(l, R.id.get_code);
        assertEquals("请先输入手机号", toast());

        type(l, R.id.login_phone, phone);
        click(l, R.id.get_code);
        waitFor("code sent", () -> "发送成功".equals(toast()));
        type(l, R.id.login_code, wrong(server.lastCode(phone)));
        click(l, R.id.sure_ok);
        waitFor("refused", () -> "验证码错误".equals(toast()));
        assertFalse(l.isFinishing());
        assertFalse(BaseApplication.getInstance().isLogin());

        ShadowToast.reset();
        // The body is still the server's wrong-code reply, now with status 400; the screen must
        // still say the code is wrong and stay open.
        replyStatus("api/login/mobile/auth", 400);
        click(l, R.id.sure_ok);
        waitFor("refused with an error status", () -> "验证码错误".equals(toast()));
        assertFalse(l.isFinishing());
    }

    @Test
    public void registersWithEmailedCode() {
        String email = "new@mail.example";
        LoginActivity l = launch(LoginActivity.class);
        // Tapping the title on the login screen is what opens registration.
        click(l, R.id.title);
        RegisterActivity r = next(l, RegisterActivity.class);
        type(r, R.id.re_email, email);
        click(r, R.id.get_code);
        codeSent(r, email);
        type(r, R.id.re_code, server.lastCode(email));
        type(r, R.id.re_pass, "secret21");
        click(r, R.id.sure_ok);
        waitFor("register closes", r::isFinishing);
        // The server stores the typed password as is, so the assert compares the plain text.
        assertEquals("secret21", byEmail(email).password);
    }

    @Test
    public void resetsPasswordWithEmailedCode() throws Exception {
        String email = "reset@mail.example";
        // The account must exist before a reset can be asked for; the reset screen's send toast is
        // English, unlike login's "发送成功".
        register(email, "old");
        LoginActivity l = launch(LoginActivity.class);
        click(l, R.id.forget_pass);
        ForgetPassActivity f = next(l, ForgetPassActivity.class);
        type(f, R.id.for_email, email);
        click(f, R.id.get_code);
        waitFor("code sent", () -> "Send successfully".equals(toast()));
        type(f, R.id.for_code, server.lastCode(email));
        type(f, R.id.for_pass, "new22");
        click(f, R.id.sure_ok);
        waitFor("reset closes", f::isFinishing);
        assertEquals("new22", byEmail(email).password);
    }

    @Test // register / reset rules: a wrong code is refused
    public void registerAndResetRefuseWrongCode() throws Exception {
        String email = "typo@mail.example";
        RegisterActivity r = launch(RegisterActivity.class);
        type(r, R.id.re_email, email);
        click(r, R.id.get_code);
        codeSent(r, email);
        type(r, R.id.re_code, wrong(server.lastCode(email)));
        type(r, R.id.re_pass, "pw");
        click(r, R.id.sure_ok);
        waitFor("register refused", () -> "验证码错误".equals(toast()));
        assertFalse(r.isFinishing());
        // A refused registration must leave no user on the server.
        assertNull(byEmail(email));

        register(email, "old");
        ForgetPassActivity f = launch(ForgetPassActivity.class);
        type(f, R.id.for_email, email);
        click(f, R.id.get_code);
        waitFor("code sent", () -> "Send successfully".equals(toast()));
        type(f, R.id.for_code, wrong(server.lastCode(email)));
        type(f, R.id.for_pass, "new");
        click(f, R.id.sure_ok);
        waitFor("reset refused", () -> "验证码错误".equals(toast()));
        assertFalse(f.isFinishing());
        // The refused reset keeps the password set by register.
        assertEquals("old", byEmail(email).password);

        ShadowToast.reset();
        replyStatus("api/user/forget_pwd/validate_code", 400);
        click(f, R.id.sure_ok);
        waitFor("reset refused with an error status", () -> "验证码错误".equals(toast()));
        assertFalse(f.isFinishing());
    }

    /**
     * Cancelling the confirmation leaves the login and header alone; confirming clears the login,
     * restores the header label, hides the logout row and ends the token on the server.
     */
    @Test
    public void logsOutAfterConfirming() throws Exception {
        UserModel m = login("13800000023");
        MainActivity a = userCentre();
        click(a, R.id.set_logout);
        assertTrue(texts(dialog()).contains("是否退出登陆"));
        dialog().findViewById(R.id.tv_cancel).performClick();
        settle();
        assertTrue(BaseApplication.getInstance().isLogin());
        assertEquals(m.getUnique_id(), text(a, R.id.user_name));

        click(a, R.id.set_logout);
        dialog().findViewById(R.id.tv_ok).performClick();
        waitFor("logged out", () -> text(a, R.id.user_name).equals("登陆/注册"));
        assertEquals(View.GONE, a.findViewById(R.id.set_logout).getVisibility());
        assertFalse(BaseApplication.getInstance().isLogin());
        assertFalse(locked(() -> server.tokens.containsKey(m.getToken())));
    }

    @Test
    public void redeemsCodeInUserCentre() throws Exception {
        UserModel m = login("13800000024");
        MainActivity a = userCentre();
        waitFor("coins", () -> text(a, R.id.user_coin).equals("0"));
        redeem(a, "MENU2024");
        waitFor("redeemed", () -> texts(dialog()).contains("新用户礼包：50 积分"));
        waitFor("coins shown", () -> text(a, R.id.user_coin).equals("50"));
        // The coin count is checked on the server too, so a change shown only in the UI would
        // fail.
        assertEquals(50, (int) locked(() -> server.users.get(m.getId()).coin));
    }

    @Test // redeem rule: an unknown code is refused
    public void unknownRedeemCodeRefused() throws Exception {
        UserModel m = login("13800000098");
        MainActivity a = userCentre();
        redeem(a, "NOPE0000");
        // The refusal appears in a dialog, not a toast, and neither the header nor the server's
        // coins may change.
        waitFor("refused", () -> texts(dialog()).contains("兑换码无效"));
        settle();
        assertEquals("0", text(a, R.id.user_coin));
        assertEquals(0, (int) locked(() -> server.users.get(m.getId()).coin));
    }

    @Test
    public void aboutUsShowsAndCopiesContactEmail() {
        MainActivity a = userCentre();
        // The email arrives in a reply after launch, so the test waits for it before opening
        // About, whose screen shows the stored value.
        waitFor("contact email", () -> EMAIL.equals(BaseApplication.getInstance().getEmail()));
        click(a, R.id.set_about);
        AboutUsActivity about = next(a, AboutUsActivity.class);
        assertEquals(EMAIL, text(about, R.id.app_email));
        assertEquals("V1.0", text(about, R.id.app_version));
        click(about, R.id.email_cc);
        assertEquals("复制成功", toast());
        // The copy must put exactly the email on the system clipboard as the first item.
        assertEquals(EMAIL, about.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void feedbackShowsContactEmail() throws Exception {
        login("13800000026");
        MainActivity a = userCentre();
        waitFor("contact email", () -> EMAIL.equals(BaseApplication.getInstance().getEmail()));
        click(a, R.id.set_feedback);
        FeedBackActivity f = next(a, FeedBackActivity.class);
        assertEquals(EMAIL, text(f, R.id.app_email));
    }

    /**
     * The privacy link in the user centre and the two links on the login screen must each open a
     * page whose loaded URL ends with the right agreement path.
     */
    @Test
    public void agreementAndPrivacyPagesOpen() {
        MainActivity a = userCentre();
        click(a, R.id.privacy_argee);
        UserArgeeActivity u = next(a, UserArgeeActivity.class);
        assertTrue(shadowOf((WebView) u.findViewById(R.id.web_agree)).getLastLoadedUrl().endsWith("/privacy_agreement"));

        LoginActivity l = launch(LoginActivity.class);
        click(l, R.id.policy);
        WebViewActivity w = next(l, WebViewActivity.class);
        assertEquals("用户协议", text(w, R.id.title));
        assertTrue(shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/user_agreement"));
        click(l, R.id.yinsi);
        // next reads the activity started last from l, so this one is the page opened by the yinsi
        // tap, not the earlier one.
        w = next(l, WebViewActivity.class);
        assertEquals("隐私政策", text(w, R.id.title));
        assertTrue(shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/privacy_agreement"));
    }
}
