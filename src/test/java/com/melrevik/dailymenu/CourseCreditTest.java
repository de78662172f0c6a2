/*
 * Robolectric tests for the course and credit screens: collected lessons, unlock records, the
 * expandable course list, collecting tiles, unlocking with credits and buying credit packs. Each
 * test first puts data on the local test server through the static helpers (user, collect, unlock,
 * order), then drives the screens from MainActivity. It checks both the visible rows and the
 * server's stored state, which is always read inside locked. The course field is shared between
 * unlockScreen and the unlock tests, so they can check that the course list closes together with
 * the unlock screen.
 */
package com.melrevik.dailymenu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevik.dailymenu.adapter.StudyCourseAdapter;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.event.OpenStuEvent;
import com.melrevik.dailymenu.event.PaySuccEvent;
import com.melrevik.dailymenu.event.UnlockEvent;
import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.response.StudyUnitInfo;
import com.melrevik.dailymenu.server.MenuServer;
import com.melrevik.dailymenu.ui.CourseListActivity;
import com.melrevik.dailymenu.ui.LevelListActivity;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.ui.StudyListActivity;
import com.melrevik.dailymenu.ui.dialog.PayTipDialog;
import com.melrevik.dailymenu.ui.pay.PayListActivity;
import com.melrevik.dailymenu.ui.pay.UnlockListActivity;
import com.melrevik.dailymenu.ui.user.LoginActivity;
import com.melrevik.dailymenu.ui.user.PurchaseListActivity;
import com.melrevik.dailymenu.ui.user.UserCollectionActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseCreditTest extends AppTestBase {
    /**
     * Set only by unlockScreen; JUnit makes a fresh instance per test, so it is null in tests that
     * don't call it.
     */
    private CourseListActivity course;

    @Test
    public void collectionsInTwoOrdersPagedAndStarRemovesAfterConfirm() throws Exception {
        UserModel u = user("13900000033");
        collect(u, 211, 212, 213, 221, 222, 223, 231, 232, 233, 311, 312, 313);
        MainActivity main = main();
        UserCollectionActivity.start(main);
        UserCollectionActivity a = next(main, UserCollectionActivity.class);
        RecyclerView byDate = list(a, R.id.coll_date_recycle), byLevel = list(a, R.id.coll_less_recycle);
        waitFor("newest first", () -> texts(byDate).indexOf("摆盘技巧") == 0);
        a.findViewById(R.id.co_tag_les).performClick();
        waitFor("course order", () -> texts(byLevel).indexOf("滑炒") == 0);
        // The whole activity is searched, so this checks both that the date list is hidden and
        // that 313 is not on the first level-order page.
        assertFalse(texts(a).contains("摆盘技巧"));
        // Scrolling to the last loaded item asks for the next page; 312's title appears only then.
        byLevel.scrollToPosition(byLevel.getAdapter().getItemCount() - 1);
        waitFor("second page", () -> texts(byLevel).contains("红烧的收汁"));

        a.findViewById(R.id.co_tag_date).performClick();
        settle();
        row(byDate, "摆盘技巧").findViewById(R.id.coll_star).performClick();
        // Cancelling the confirm dialog must leave 313 collected on the server and still first in
        // the date list.
        dialog().findViewById(R.id.tv_cancel).performClick();
        settle();
        assertTrue(collected(u, 313));
        assertEquals(0, texts(byDate).indexOf("摆盘技巧"));
        row(byDate, "摆盘技巧").findViewById(R.id.coll_star).performClick();
        dialog().findViewById(R.id.tv_ok).performClick();
        // After confirming, the list reloads, and 312, the next newest, moves to the top.
        waitFor("reloaded without it", () -> texts(byDate).indexOf("红烧的收汁") == 0);
        assertFalse(collected(u, 313));
    }

    @Test
    public void unlockRecordOpensItsCourse() throws Exception {
        UserModel u = user("13900000034", "MENU2024");
        unlock(u, 1, 12);
        MainActivity main = main();
        PurchaseListActivity.start(main);
        PurchaseListActivity a = next(main, PurchaseListActivity.class);
        RecyclerView rv = list(a, R.id.coll_date_recycle);
        waitFor("record", () -> texts(rv).contains("解锁课程：刀工基础"));
        CourseListActivity c = openRecord(a, rv, "解锁课程：刀工基础", "刀工基础");
        RecyclerView units = list(c, R.id.qarecycle);
        assertEquals("Level 1", text(c, R.id.title));
        assertEquals(List.of("open", "open", "open"), states(units, "刀工基础"));
    }

    @Test
    public void secondPageRecordOpensItsOwnCourse() throws Exception {
        // Eleven unlock records are made, more than the first page holds. Unit 32 is unlocked
        // first, so with newest first it lands on the second page, and the level 2 unlock made
        // last is at the top.
        UserModel u = user("13900000134", "MENU2024", "CHEF8888", "A1B2C3D4");
        server.markPaid(order(u, "credits_300"));
        for (int unit : new int[]{32, 11, 12, 13, 21, 22, 23, 31, 33}) unlock(u, 1, unit);
        unlock(u, 2, 1);
        unlock(u, 2, 2);
        MainActivity main = main();
        // Set before the screen opens, so the very first request for page 2 fails.
        failOnce("api/unlock/record?user_id=" + u.getId() + "&page=2");
        PurchaseListActivity.start(main);
        PurchaseListActivity a = next(main, PurchaseListActivity.class);
        RecyclerView rv = list(a, R.id.coll_date_recycle);
        waitFor("first page", () -> texts(rv).indexOf("解锁 家常进阶 全部课程") == 0);
        row(rv, "解锁 家常进阶 全部课程").performClick();
        settle();
        // A record for a whole level opens no screen; only unit records do.
        assertNull(shadowOf(a).peekNextStartedActivity());
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor("failed page shown as failed", () -> "网络连接失败".equals(toast()));
        // Asks for page 2 again; the failure was set for one request only, so this one succeeds.
        a.onLoadMore(); // as the footer asks again
        waitFor("second page", () -> texts(rv).contains("解锁课程：地方名菜"));
        CourseListActivity c = openRecord(a, rv, "解锁课程：地方名菜", "地方名菜");
        RecyclerView units = list(c, R.id.qarecycle);
        assertEquals("Level 3", text(c, R.id.title));
        Opened opened = new Opened();
        EventBus.getDefault().register(opened);
        tiles(units, "地方名菜").get(0).performClick();
        // Level 3 is posted as index 2, so the event's level index counts from zero.
        assertEquals(2, opened.event.getLevIndex());
        // Opening a tile also closes the course list.
        assertTrue(c.isFinishing());
    }

    /** Taps a lesson record and waits for its course list with the record's unit open. */
    private CourseListActivity openRecord(PurchaseListActivity a, RecyclerView rv, String record, String unit) {
        // Assumes the record row is already laid out; row throws otherwise.
        row(rv, record).performClick();
        waitFor("course opened", () -> shadowOf(a).peekNextStartedActivity() != null);
        CourseListActivity c = next(a, CourseListActivity.class);
        // Three tiles under the unit's row means that row's grid is expanded and filled.
        waitFor("its unit open", () -> tiles(list(c, R.id.qarecycle), unit).size() == 3);
        return c;
    }

    /** Catches the OpenStuEvent an unlocked tile posts for the study screen. */
    public static class Opened {
        /**
         * Last event received; null until a tile posts one.
         */
        OpenStuEvent event;

        @Subscribe
        public void on(OpenStuEvent e) {
            event = e;
        }
    }

    @Test
    public void courseListExpandsUnitsAndSwitchesLevel() throws Exception {
        UserModel u = user("13900000035", "MENU2024");
        unlock(u, 1, 12);
        collect(u, 131);
        MainActivity main = main();
        CourseListActivity.start2(main, 1, 12);
        CourseListActivity c = next(main, CourseListActivity.class);
        RecyclerView rv = list(c, R.id.qarecycle);
        waitFor("unit open", () -> tiles(rv, "刀工基础").size() == 3);
        assertTrue(texts(rv).containsAll(List.of("认识厨房", "刀工基础", "火候入门")));
        assertEquals(List.of("open", "open", "open"), states(rv, "刀工基础"));
        row(rv, "火候入门").findViewById(R.id.cou_more).performClick();
        waitFor("other unit open", () -> tiles(rv, "火候入门").size() == 3);
        assertEquals(List.of("open+collected", "locked", "locked"), states(rv, "火候入门"));
        // Expanding another unit collapses the first, so only one unit shows tiles at a time.
        assertTrue(tiles(rv, "刀工基础").isEmpty());

        secondLevel(c);
        waitFor("new level's first unit open", () -> tiles(rv, "炒菜要领").size() == 3);
        assertEquals("家常进阶", text(c, R.id.title));
        assertEquals(List.of("open", "locked", "locked"), states(rv, "炒菜要领"));
        // Picking a new level replaces the unit list instead of appending to it.
        assertFalse(texts(rv).contains("认识厨房"));

        // The reload is released at once, so reload.done marks the end of the list request that
        // the UnlockEvent starts.
        Held reload = hold("api/unit/list?level=2");
        reload.release();
        EventBus.getDefault().post(new UnlockEvent("解锁课程：蒸与煮"));
        waitFor("units reloaded", () -> reload.done);
        settle();
        // Read from the adapter's data, so the order is checked even for rows that are not laid
        // out.
        assertEquals(List.of("炒菜要领", "蒸与煮", "调味进阶"), unitNames(rv));
    }

    @Test // a unit's contents that arrive after its row shows another unit stay out of it
    public void lateContentsStayOutOfARowNowShowingAnotherUnit() throws Exception {
        MainActivity main = main();
        // The contents request for unit 12 is held, so its reply can only arrive after the level
        // has changed.
        Held late = hold("api/content/list?id=12");
        CourseListActivity.start2(main, 1, 12);
        CourseListActivity c = next(main, CourseListActivity.class);
        RecyclerView rv = list(c, R.id.qarecycle);
        waitFor("contents asked", () -> late.arrived);
        secondLevel(c);
        waitFor("new level's first unit open", () -> tiles(rv, "炒菜要领").size() == 3);
        late.release();
        waitFor("late contents", () -> late.done);
        settle();
        // A recycled row that now shows another unit must not pick up unit 12's tiles, while the
        // new level's open unit keeps its own three.
        assertTrue(tiles(rv, "蒸与煮").isEmpty());
        assertEquals(3, tiles(rv, "炒菜要领").size());
    }

    @Test // study list screen: its back icon closes it
    public void studyListBackCloses() {
        StudyListActivity s = launch(StudyListActivity.class);
        s.findViewById(R.id.back).performClick();
        assertTrue(s.isFinishing());
    }

    /** Picks the second level in LevelListActivity, as the level row of the course list opens it. */
    private void secondLevel(CourseListActivity c) {
        // The level row starts LevelListActivity for a result.
        c.findViewById(R.id.lev_view).performClick();
        // Captured with peek so that the same intent can be handed back to receiveResult below.
        Intent pick = shadowOf(c).peekNextStartedActivity();
        LevelListActivity l = next(c, LevelListActivity.class);
        // Child 1 is the second level's row; picking it finishes the list with a result.
        list(l, R.id.qarecycle).getChildAt(1).performClick();
        assertTrue(l.isFinishing());
        // Robolectric does not deliver results by itself; this feeds the level list's result
        // intent into the course list's onActivityResult.
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(l).getResultIntent());
    }

    /**
     * Uses the adapter's data rather than the child views, so rows scrolled out of view are
     * included.
     */
    private static List<String> unitNames(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (StudyUnitInfo.DataBean unit : ((StudyCourseAdapter) rv.getAdapter()).getAllData()) out.add(unit.getName());
        return out;
    }

    @Test
    public void tileAsksLoginThenCollectsAndUncollects() throws Exception {
        MainActivity main = main();
        CourseListActivity.start2(main, 1, 11);
        CourseListActivity c = next(main, CourseListActivity.class);
        RecyclerView rv = list(c, R.id.qarecycle);
        waitFor("unit open", () -> tiles(rv, "认识厨房").size() == 3);
        tiles(rv, "认识厨房").get(1).findViewById(R.id.c_rad).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

        UserModel u = user("13900000036");
        tiles(rv, "认识厨房").get(1).findViewById(R.id.c_rad).performClick();
        waitFor("collected", () -> collected(u, 112) && states(rv, "认识厨房").get(1).equals("open+collected"));
        tiles(rv, "认识厨房").get(1).findViewById(R.id.c_rad).performClick();
        dialog().findViewById(R.id.tv_ok).performClick();
        waitFor("uncollected", () -> !collected(u, 112) && states(rv, "认识厨房").get(1).equals("open"));
    }

    @Test
    public void lockedLessonUnlocksWithEnoughCredits() throws Exception {
        UserModel u = user("13900000037", "MENU2024");
        MainActivity main = main();
        UnlockListActivity ul = unlockScreen(main, 1);
        RecyclerView options = list(ul, R.id.qarecycle);
        assertTrue(texts(options).containsAll(List.of("解锁课程：刀工基础", "30Credits", "解锁 厨房入门 全部课程", "80Credits")));
        ViewPager banner = (ViewPager) ((ViewGroup) ul.findViewById(R.id.banner)).getChildAt(0);
        waitFor("banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        // The balance row is the third item; it is scrolled into view so its text can be read,
        // then the list goes back to the top.
        options.scrollToPosition(2);
        waitFor("balance", () -> texts(options).contains("My account: 50 Credits"));
        options.scrollToPosition(0);
        settle();
        row(options, "解锁课程：刀工基础").findViewById(R.id.bt_unlock).performClick();
        waitFor("pay tip", () -> dialog() instanceof PayTipDialog);
        assertEquals(View.GONE, dialog().findViewById(R.id.tv_ok2).getVisibility());
        dialog().findViewById(R.id.tv_ok).performClick();
        waitFor("unlocked, screens closed", () -> ul.isFinishing() && course.isFinishing()
                && BaseApplication.getInstance().getModel().getCoin() == 20);
        assertEquals(20, coin(u));
        assertTrue(unlocked(u, 12));
    }

    @Test
    public void tooFewCreditsOffersPacksAndOnlyAPaidOrderUnlocks() throws Exception {
        UserModel u = user("13900000137", "A1B2C3D4");
        MainActivity main = main();
        UnlockListActivity ul = unlockScreen(main, 2);
        RecyclerView options = list(ul, R.id.qarecycle);
        row(options, "解锁课程：刀工基础").findViewById(R.id.bt_unlock).performClick();
        waitFor("pay tip", () -> dialog() instanceof PayTipDialog);
        assertEquals(View.GONE, dialog().findViewById(R.id.tv_ok).getVisibility());
        RecyclerView packs = dialog().findViewById(R.id.pay_list);
        assertTrue(texts(packs).containsAll(List.of("30", "60")));
        row(packs, "60").findViewById(R.id.pay_sele_layout).performClick();
        dialog().findViewById(R.id.tv_ok2).performClick();
        waitFor("order made", () -> "未安装微信，无法支付".equals(toast()));
        MenuServer.Order o = orderOf(u);
        assertEquals("credits_60", o.product_id);

        // Pay type 3 matches the pay_type that orders are made with. The event makes the app check
        // the order, and while unpaid, nothing is unlocked or credited and the unlock screen stays
        // open.
        EventBus.getDefault().post(new PaySuccEvent(3));
        waitFor("unpaid", () -> "未支付".equals(toast()));
        assertFalse(unlocked(u, 12));
        assertEquals(20, coin(u));
        assertFalse(ul.isFinishing());

        server.markPaid(o.order_number);
        EventBus.getDefault().post(new PaySuccEvent(3));
        // Once the order is marked paid, the same event credits the pack. Confirming then unlocks:
        // 20 + 60 - 30 = 50 credits left.
        waitFor("paid", () -> texts(dialog()).toString().contains("60 Credits are ready"));
        dialog().findViewById(R.id.tv_ok).performClick();
        waitFor("unlocked", () -> ul.isFinishing() && course.isFinishing());
        assertTrue(unlocked(u, 12));
        assertEquals(50, coin(u));
    }

    @Test // a tap before the credit packs arrive opens the pay tip for that option once they do
    public void unlockTappedBeforePacksArriveOpensPayTipForThatOption() throws Exception {
        user("13900000237");
        MainActivity main = main();
        Held packs = hold("api/product/list");
        UnlockListActivity ul = unlockScreen(main, 1);
        row(list(ul, R.id.qarecycle), "解锁课程：刀工基础").findViewById(R.id.bt_unlock).performClick();
        assertNull(dialog());
        packs.release();
        waitFor("pay tip", () -> dialog() instanceof PayTipDialog);
        assertEquals("30", ((TextView) dialog().findViewById(R.id.lev_cre)).getText().toString());
    }

    @Test
    public void buyingAPackMakesAnOrderThatStaysUnpaid() throws Exception {
        UserModel u = user("13900000038", "MENU2024");
        MainActivity main = main();
        PayListActivity.start(main);
        PayListActivity p = next(main, PayListActivity.class);
        RecyclerView packs = list(p, R.id.qarecycle);
        waitFor("packs", () -> texts(packs).containsAll(List.of("30", "60", "120", "300")));
        assertEquals("50", text(p, R.id.my_coin));
        assertEquals("3.00", text(p, R.id.pay_selected));
        row(packs, "60").findViewById(R.id.pay_sele_layout).performClick();
        assertEquals("6.00", text(p, R.id.pay_selected));
        p.findViewById(R.id.pay_sure).performClick();
        waitFor("order made", () -> "未安装微信，无法支付".equals(toast()));
        MenuServer.Order o = orderOf(u);
        assertEquals("credits_60", o.product_id);
        assertEquals(1, o.status);

        EventBus.getDefault().post(new PaySuccEvent(3));
        waitFor("unpaid", () -> "未支付".equals(toast()));
        assertNull(dialog());
        assertEquals("50", text(p, R.id.my_coin));
        assertEquals(50, coin(u));
    }

    @Test
    public void paidOrderAddsCreditsAndShowsDialog() throws Exception {
        UserModel u = user("13900000138");
        MainActivity main = main();
        PayListActivity.start(main);
        PayListActivity p = next(main, PayListActivity.class);
        waitFor("packs", () -> texts(p).contains("300"));
        p.findViewById(R.id.pay_sure).performClick();
        waitFor("order made", () -> BaseApplication.getInstance().orderId != null);
        server.markPaid(orderOf(u).order_number);
        EventBus.getDefault().post(new PaySuccEvent(3));
        waitFor("paid", () -> dialog() != null && text(p, R.id.my_coin).equals("30"));
        assertTrue(texts(dialog()).toString().contains("30 Credits"));
    }

    private UnlockListActivity unlockScreen(MainActivity main, int tile) {
        // Opens level 1 with unit 12 expanded and taps the given tile. The unlock screen is ready
        // when its list has three items: two unlock options and the balance row.
        CourseListActivity.start2(main, 1, 12);
        course = next(main, CourseListActivity.class);
        RecyclerView rv = list(course, R.id.qarecycle);
        waitFor("unit open", () -> tiles(rv, "刀工基础").size() == 3);
        tiles(rv, "刀工基础").get(tile).performClick();
        UnlockListActivity ul = next(course, UnlockListActivity.class);
        waitFor("options", () -> list(ul, R.id.qarecycle).getAdapter().getItemCount() == 3);
        return ul;
    }

    /**
     * Logs in again only when codes were redeemed, so the returned model reflects them; without
     * codes, the first login's model is kept.
     */
    private static UserModel user(String phone, String... codes) throws Exception {
        UserModel u = login(phone);
        for (String c : codes) post("api/redeem_code/use", "{\"code\":\"" + c + "\",\"uid\":" + u.getId() + "}", null);
        return codes.length > 0 ? login(phone) : u;
    }

    private static void collect(UserModel u, int... ids) throws Exception {
        // Posted one by one in argument order, which sets the order of the date tab.
        for (int id : ids) post("api/collection/do", "{\"uid\":" + u.getId() + ",\"content_id\":" + id + ",\"cancel\":false}", null);
    }

    /**
     * Type 1 unlocks one unit and type 2 a whole level, as the record texts show; the id is sent
     * as a JSON string.
     */
    private static void unlock(UserModel u, int type, int id) throws Exception {
        post("api/unlock/do", "{\"uid\":" + u.getId() + ",\"product_type\":" + type + ",\"product_id\":\"" + id + "\"}", null);
    }

    private static String order(UserModel u, String pack) throws Exception {
        // Returns the order_number that markPaid needs.
        return post("api/iap/pre", "{\"product_id\":\"" + pack + "\",\"uid\":" + u.getId() + ",\"pay_type\":3}", null)
                .getAsJsonObject("data").get("order_number").getAsString();
    }

    private static MenuServer.Order orderOf(UserModel u) {
        // Takes the user's first order and throws if there is none; each test here makes at most
        // one order per user.
        return locked(() -> server.orders.values().stream().filter(o -> o.uid == u.getId()).findFirst().orElseThrow());
    }

    private static int coin(UserModel u) {
        return locked(() -> server.users.get(u.getId()).coin);
    }

    private static boolean unlocked(UserModel u, int unit) {
        // Only type 1 unlocks are counted, so a level unlock never makes a unit count as unlocked
        // here.
        return locked(() -> server.unlocks.stream().anyMatch(x -> x.uid == u.getId() && x.product_type == 1 && x.product_id == unit));
    }

    private static boolean collected(UserModel u, int content) {
        return locked(() -> server.collections.stream().anyMatch(c -> c.uid() == u.getId() && c.content() == content));
    }

    private static View row(RecyclerView rv, String text) {
        // Only laid-out children are searched, so callers scroll or wait first; on a miss, the
        // error lists every text shown.
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + texts(rv));
    }

    private static List<View> tiles(RecyclerView rv, String unit) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            // Rows that mention the unit but are collapsed are skipped, so an empty result means
            // collapsed or not on screen.
            if (!texts(r).contains(unit) || r.findViewById(R.id.stu_data_layout).getVisibility() != View.VISIBLE) continue;
            ViewGroup g = r.findViewById(R.id.stu_data_gri);
            for (int j = 0; j < g.getChildCount(); j++) out.add(g.getChildAt(j));
        }
        return out;
    }

    /**
     * One entry per tile: "locked" if the lock icon shows, otherwise "open", with "+collected"
     * added when the star was drawn from the starred resource, as Robolectric's drawable shadow
     * records.
     */
    private static List<String> states(RecyclerView rv, String unit) {
        List<String> out = new ArrayList<>();
        for (View t : tiles(rv, unit)) {
            ImageView star = t.findViewById(R.id.c_star);
            out.add((t.findViewById(R.id.c_luck).getVisibility() == View.VISIBLE ? "locked" : "open")
                    + (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_s_stared ? "+collected" : ""));
        }
        return out;
    }

    private MainActivity main() {
        // Marks the agreement as accepted before launch, then waits until the study levels have
        // loaded, which the course screens rely on.
        agreed();
        MainActivity m = launch(MainActivity.class);
        waitFor("levels", () -> BaseApplication.getInstance().getStudyLevelInfo() != null);
        return m;
    }
}
