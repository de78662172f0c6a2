/*
 * Robolectric tests that drive MainActivity through tab switching, the agreement dialog that gates
 * a launch, the two-press back exit, and the clipboard redeem-code flow against the shared test
 * server. Several tests build the activity through an ActivityController so they can replay its
 * lifecycle later: comeBack cycles it through pause, stop, restart and resume, and each resume
 * makes the screen read the clipboard again. afterCheck and tip first advance the main looper by
 * 1200 ms so the delayed clipboard check can run, then return whatever dialog is showing. Server
 * state is read inside locked because the server answers on another thread.
 */
package com.melrevik.dailymenu;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.ui.WebViewActivity;
import com.melrevik.dailymenu.ui.dialog.AgreeDialog;
import com.melrevik.dailymenu.ui.dialog.CodeSuccDialog;
import com.melrevik.dailymenu.ui.dialog.CodeTipDialog;
import com.melrevik.dailymenu.utils.SharePreUtil;
import com.melrevik.dailymenu.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    /**
     * Calls agreed() before building so no AgreeDialog covers the screen, then waits for the study
     * level list to load, because the clipboard flow is tested only on a loaded screen.
     */
    private ActivityController<MainActivity> startLoaded() {
        agreed();
        ActivityController<MainActivity> c = controller(MainActivity.class, null);
        waitFor("level list", () -> BaseApplication.getInstance().getStudyLevelInfo() != null);
        return c;
    }

    /**
     * Replays leaving the app and coming back; the clipboard tests rely on resume starting a new
     * code check.
     */
    private static void comeBack(ActivityController<MainActivity> c) {
        c.pause().stop().restart().resume();
    }

    /**
     * Replaces the primary clip with plain text under an empty label; the label is not what the
     * tests assert on.
     */
    private static void clip(String s) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", s));
    }

    /**
     * Returns null when the check has shown no dialog, which is what the tests that expect nothing
     * assert. Idling 1200 ms runs the main-looper tasks due within that window before settling.
     */
    private static Dialog afterCheck() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        settle();
        return dialog();
    }

    /**
     * Uses the same 1200 ms idle as afterCheck, but then keeps waiting for a CodeTipDialog,
     * because the code status answer comes back asynchronously after the looper has been advanced.
     */
    private static Dialog tip() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        waitFor("code tip", () -> dialog() instanceof CodeTipDialog);
        return dialog();
    }

    /**
     * Reads under locked so the value is not torn by a concurrent request on the server thread.
     */
    private static int serverCoin(int uid) {
        return locked(() -> server.users.get(uid).coin);
    }

    @Test
    public void startsOnTodaysMenuAndTabsSwitch() {
        agreed();
        MainActivity a = launch(MainActivity.class);
        String today = Utils.getCurrDateFor();
        // The title is built from today's date string as week plus the date in parentheses, for
        // example a weekday followed by "(…)" holding Utils.getDate(today).
        waitFor("today's title", () -> texts(a).contains(Utils.getWeek(today) + "(" + Utils.getDate(today) + ")"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_center1).getVisibility());

        a.findViewById(R.id.main_tab2).performClick();
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_center2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.main_center1).getVisibility());

        a.findViewById(R.id.main_tab3).performClick();
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.main_center2).getVisibility());
        // Logged out, the user centre offers "登陆/注册" instead of an account.
        assertTrue(texts(a.findViewById(R.id.main_center3)).contains("登陆/注册"));
        // The user centre tab turns the status bar #F9D200, and going back to tab 0 restores
        // white.
        assertEquals(Color.parseColor("#F9D200"), a.getWindow().getStatusBarColor());

        a.findViewById(R.id.main_tab0).performClick();
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_center0).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.main_center3).getVisibility());
        assertTrue(texts(a.findViewById(R.id.main_center0)).isEmpty());
        assertEquals(Color.WHITE, a.getWindow().getStatusBarColor());
    }

    /**
     * The first launch shows the AgreeDialog. Cancelling finishes the activity and leaves
     * "user_argee_is" false, so the second launch asks again. Accepting stores true and keeps the
     * activity, so the third launch shows no dialog.
     */
    @Test
    public void agreementShowsUntilAcceptedAndDeclineCloses() {
        MainActivity a = launch(MainActivity.class);
        assertTrue(dialog() instanceof AgreeDialog);
        // Touches outside must not dismiss it, otherwise a user could skip both buttons.
        assertFalse(shadowOf(dialog()).isCancelableOnTouchOutside());
        dialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());
        assertFalse(SharePreUtil.getInstance().getBoolean("user_argee_is", false));

        MainActivity b = launch(MainActivity.class);
        Dialog d = dialog();
        assertTrue(d instanceof AgreeDialog);
        d.findViewById(R.id.tv_ok).performClick();
        assertFalse(d.isShowing());
        assertFalse(b.isFinishing());
        assertTrue(SharePreUtil.getInstance().getBoolean("user_argee_is", false));

        launch(MainActivity.class);
        assertNull(dialog());
    }

    @Test // each link opens its page in WebViewActivity
    public void agreementLinksOpenWebView() {
        MainActivity a = launch(MainActivity.class);
        TextView pr = dialog().findViewById(R.id.pr_agree);
        Spanned text = (Spanned) pr.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links: the user agreement and the privacy agreement.
        assertEquals(2, spans.length);
        // Maps each linked text to the WEB_TITLE the intent must carry; the privacy link text
        // "《隐私协议》" opens a page titled "隐私政策", so the two strings differ on purpose.
        Map<String, String> titles = Map.of("《用户协议》", "用户协议", "《隐私协议》", "隐私政策");
        for (ClickableSpan s : spans) {
            String linked = text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)).toString();
            s.onClick(pr);
            // getNextStartedActivity removes the intent it returns, so each loop pass sees the
            // activity started by its own click.
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(titles.get(linked), i.getStringExtra(WebViewActivity.WEB_TITLE));
        }
    }

    @Test
    public void backTwiceLeaves() {
        agreed();
        MainActivity a = launch(MainActivity.class);
        a.onBackPressed();
        // The first press only warns with a toast and keeps the activity open.
        assertEquals("再按一次退出程序", toast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test // a second press after more than 2 s only warns again
    public void slowSecondBackOnlyWarns() {
        agreed();
        MainActivity a = launch(MainActivity.class);
        a.onBackPressed();
        long t = System.currentTimeMillis();
        // Waits on the real wall clock with 100 ms margin past 2 s; advancing the looper would not
        // move System.currentTimeMillis.
        waitFor("2 s to pass", () -> System.currentTimeMillis() - t > 2100);
        // Counting before the press proves the slow second press raises exactly one new toast.
        int shown = ShadowToast.shownToastCount();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("再按一次退出程序", toast());
    }

    /**
     * The clip holds a leading space and a trailing newline, yet the tip shows "Special code:
     * MENU2024", so the text is trimmed before matching. Redeeming moves the coin from 0 to 50 on
     * screen, in the app model and on the server. After the success dialog is closed, a new clip
     * and a return to the app show the tip again.
     */
    @Test
    public void clipboardCodeIsRedeemed() throws Exception {
        UserModel u = login("13800000041");
        clip(" MENU2024\n");
        ActivityController<MainActivity> c = startLoaded();
        MainActivity a = c.get();
        a.findViewById(R.id.main_tab3).performClick();
        settle();
        TextView coin = a.findViewById(R.id.user_coin);
        // Waits for the starting balance first, so the later "50" can only come from the redeem
        // refreshing the view.
        waitFor("coin 0", () -> "0".equals(coin.getText().toString()));

        Dialog tip = tip();
        assertTrue(texts(tip).contains("Special code: MENU2024"));
        assertTrue(texts(tip).contains("新用户礼包：50 积分"));
        tip.findViewById(R.id.tv_ok).performClick();
        waitFor("success dialog", () -> dialog() instanceof CodeSuccDialog);
        assertTrue(texts(dialog()).contains("兑换成功，获得 50 积分"));
        waitFor("coin refreshed", () -> "50".equals(coin.getText().toString()));
        assertEquals(50, BaseApplication.getInstance().getModel().getCoin());
        assertEquals(50, serverCoin(u.getId()));

        dialog().findViewById(R.id.tv_ok).performClick();
        clip("CHEF8888");
        comeBack(c);
        assertTrue(texts(tip()).contains("Special code: CHEF8888"));
    }

    @Test // other clipboard texts reach no server (logged out, a check would toast its refusal); unknown codes show nothing
    public void otherClipboardTextsTriggerNothing() throws Exception {
        ActivityController<MainActivity> c = startLoaded();
        // null leaves the clipboard untouched on the first pass. The others are near misses of the
        // eight-character codes: a hyphen, seven characters, nine characters.
        for (String s : new String[]{null, "MENU-024", "MENU202", "MENU20245"}) {
            if (s != null) clip(s);
            comeBack(c);
            assertNull(s, afterCheck());
            assertFalse(s, ShadowToast.showedToast("用户不存在，请先登录"));
        }
        // ABCDEFGH has the code's shape, but the server does not know it, so a logged-in check
        // still shows nothing.
        login("13800000042");
        clip("ABCDEFGH");
        comeBack(c);
        assertNull(afterCheck());
    }

    @Test // a check answered after the user left shows no dialog on the closed screen
    public void checkAnsweredAfterLeavingShowsNothing() throws Exception {
        login("13800000044");
        clip("MENU2024");
        // Holds the status request so the test can finish the activity before the answer arrives;
        // arrived, release and done mark the request's progress.
        Held check = hold("api/redeem_code/status");
        MainActivity a = startLoaded().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        waitFor("code checked", () -> check.arrived);
        // Two presses in a row finish the activity while the check is still unanswered.
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        check.release();
        waitFor("check answered", () -> check.done);
        settle();
        assertNull(dialog());
    }

    @Test // a used code is refused, also when used between the check and the redeem
    public void usedCodeIsRefused() throws Exception {
        UserModel u = login("13800000043");
        clip("A1B2C3D4");
        ActivityController<MainActivity> c = startLoaded();
        Dialog tip = tip();
        // Uses the code directly through the API between the tip and its confirmation, so the
        // app's redeem finds it already used.
        post("api/redeem_code/use", "{\"code\":\"A1B2C3D4\",\"uid\":" + u.getId() + "}", null);
        tip.findViewById(R.id.tv_ok).performClick();
        settle();
        assertNull(dialog());
        // The 20 coins come from the direct use alone; the refused redeem in the app added
        // nothing.
        assertEquals(20, serverCoin(u.getId()));

        // A code that is already used shows no tip on the next return.
        comeBack(c);
        assertNull(afterCheck());
    }
}
