/*
 * Tests of today's meals on the home tab and of saved menus on tab 2. They cover saving a meal as
 * a saved menu, copying yesterday's or last week's meal, deleting and reordering dishes, applying
 * a saved menu to a meal, and editing a saved menu in EditCaidanActivity. Each test makes a fresh
 * user with user(), seeds meals and saved menus through the API with meal and custom, and drives
 * the screens. served and customs render the server state as "name people/dish cuisine
 * flavor:dish,dish", so each assertion compares one string. Rows are found by position through the
 * layout manager, which is why the screen is made tall.
 */
package com.melrevik.dailymenu;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.server.MenuServer;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.ui.SearchActivity;
import com.melrevik.dailymenu.ui.SelectCaiActivity;
import com.melrevik.dailymenu.ui.main.EditCaidanActivity;
import com.melrevik.dailymenu.ui.user.LoginActivity;
import com.melrevik.dailymenu.utils.Utils;
import com.melrevik.dailymenu.widget.date.utils.DataUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * At 3000dp tall every seeded row gets laid out; row returns null for rows that are not laid out,
 * and dishes would stop early.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class SavedMenuTest extends AppTestBase {
    /**
     * D is the prefix shown before saved menu names on screen. TODAY is computed once when the
     * class loads.
     */
    private static final String D = "◆        ", TODAY = Utils.getCurrDateFor();
    /**
     * Static so each user() call in the run gets a new phone number: the first call logs in
     * 13910000001, the second 13910000002.
     */
    private static int phones;
    private int uid;
    private String token;

    private void user() throws Exception {
        var m = login("1391000" + String.format("%04d", ++phones));
        uid = m.getId();
        token = m.getToken();
    }

    /**
     * foods(51, 52) gives [{"id":51,"type":1,"name":"菜51","word":"w"},{…"菜52"…}]; the assertions
     * rely on names being "菜" plus the id.
     */
    private static String foods(int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add("{\"id\":" + id + ",\"type\":1,\"name\":\"菜" + id + "\",\"word\":\"w\"}");
        return "[" + String.join(",", out) + "]";
    }

    /**
     * Posts the meal info first, then the dishes. people is always 2, dish is the number of ids,
     * and cuisine and flavor are 川菜 and 麻辣. Types 1, 2 and 3 show in rv_caidan, rv_caidan2 and
     * rv_caidan3 on home.
     */
    private void meal(String date, int type, String name, int... ids) throws Exception {
        post("api/menu/change_info", "{\"date\":\"" + date + "\",\"type\":" + type + ",\"name\":\"" + name
                + "\",\"people\":2,\"dish\":" + ids.length + ",\"cuisine\":\"川菜\",\"flavor\":\"麻辣\"}", token);
        post("api/menu/change_foods", "{\"date\":\"" + date + "\",\"type\":" + type + ",\"food_list\":" + foods(ids) + "}", token);
    }

    /**
     * Saved menus get 3 people and 粤菜 清淡, so they can be told apart from meals in the served
     * strings.
     */
    private void custom(String name, int... ids) throws Exception {
        post("api/custom_menu/add", "{\"name\":\"" + name + "\",\"people\":3,\"dish\":" + ids.length
                + ",\"cuisine\":\"粤菜\",\"flavor\":\"清淡\",\"food_list\":" + foods(ids) + "}", token);
    }

    private static String names(JsonArray list) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : list) out.add(e.getAsJsonObject().get("name").getAsString());
        return String.join(",", out);
    }

    /**
     * Returns "" when no meal of that type exists today. Otherwise it returns, for example, "早餐A
     * 2/2 川菜 麻辣:菜51,菜52".
     */
    private String served(int type) {
        synchronized (server) {
            MenuServer.Meal m = server.menus.get(uid + "/" + TODAY + "/" + type);
            return m == null ? "" : info(m.info) + ":" + names(m.food_list);
        }
    }

    /**
     * people and dish are printed as JSON elements, so the numbers appear bare; the name, cuisine
     * and flavor are read as strings.
     */
    private static String info(JsonObject i) {
        return i.get("name").getAsString() + " " + i.get("people") + "/" + i.get("dish") + " " + i.get("cuisine").getAsString() + " " + i.get("flavor").getAsString();
    }

    /**
     * Lists the user's saved menus in server order, in the same format as served.
     */
    private List<String> customs() {
        synchronized (server) {
            List<String> out = new ArrayList<>();
            for (MenuServer.Custom c : server.customs) if (c.uid == uid) out.add(info(c.food_info) + ":" + names(c.food_list));
            return out;
        }
    }

    /**
     * With no arguments the wait passes at once; it just starts home.
     */
    private MainActivity main(String... shown) {
        MainActivity a = startHome();
        waitFor("home", () -> texts(home(a)).containsAll(List.of(shown)));
        return a;
    }

    private static View home(Activity a) {
        return a.findViewById(R.id.main_center1);
    }

    private static View tab2(Activity a) {
        return a.findViewById(R.id.main_center2);
    }

    /**
     * EasyRecyclerView keeps its RecyclerView as child 0.
     */
    private static View row(View parent, int listId, int pos) {
        View v = parent.findViewById(listId);
        RecyclerView rv = v instanceof EasyRecyclerView ? (RecyclerView) ((EasyRecyclerView) v).getChildAt(0) : (RecyclerView) v;
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    private static int vis(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    private static View v(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static void click(Activity a, int id) {
        click(v(a), id);
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        settle();
    }

    /**
     * Confirms whatever dialog is showing, then settles.
     */
    private static void ok() {
        dialog().findViewById(R.id.tv_ok).performClick();
        settle();
    }

    private static View dlg() {
        return dialog().getWindow().getDecorView();
    }

    /**
     * Reads positions 0, 1, … until one is not laid out. In the editor this includes the trailing
     * 加菜 row.
     */
    private static List<String> dishes(View parent, int listId) {
        List<String> out = new ArrayList<>();
        for (View r; (r = row(parent, listId, out.size())) != null; )
            out.add(((TextView) r.findViewById(R.id.cai_item_name)).getText().toString());
        return out;
    }

    /**
     * The close button asks for confirmation, which ok() accepts.
     */
    private static void closeFirst(Activity a, int listId) {
        row(home(a), listId, 0).findViewById(R.id.cai_it_close).performClick();
        settle();
        ok();
    }

    /**
     * Waits because tab 2 loads its list after the click.
     */
    private static View savedMenu(Activity a, int pos) {
        waitFor("saved menu " + pos, () -> row(tab2(a), R.id.qarecycle, pos) != null);
        return row(tab2(a), R.id.qarecycle, pos);
    }

    /**
     * Clicks add on the editor's last row (加菜), opens the tag at position 1, picks the first
     * search result and confirms. It returns that result's name so callers can check where it
     * landed.
     */
    private String addFromSearch(Activity editor) {
        row(v(editor), R.id.rv_caidan, dishes(v(editor), R.id.rv_caidan).size() - 1).findViewById(R.id.cai_it_add).performClick();
        SelectCaiActivity s = next(editor, SelectCaiActivity.class);
        waitFor("tags", () -> row(v(s), R.id.coll_date_recycle, 1) != null);
        row(v(s), R.id.coll_date_recycle, 1).performClick();
        SearchActivity sa = next(s, SearchActivity.class);
        waitFor("results", () -> row(v(sa), R.id.coll_date_recycle, 0) != null);
        View r = row(v(sa), R.id.coll_date_recycle, 0);
        r.findViewById(R.id.select_ta).performClick();
        settle();
        ok();
        return ((TextView) r.findViewById(R.id.cai_name)).getText().toString();
    }

    private static void type(String text) {
        ((EditText) dialog().findViewById(R.id.tip_txt)).setText(text);
        ok();
    }

    /**
     * Tab 2 starts empty. Saving breakfast under a typed name copies its info and dishes into a
     * saved menu, also renames the meal itself on the server, and then lists the menu on tab 2.
     */
    @Test
    public void savesMealAsSavedMenuListedOnTab2() throws Exception {
        user();
        meal(TODAY, 1, "早餐A", 51, 52);
        MainActivity a = main("早餐A");
        click(a, R.id.main_tab2);
        waitFor("empty list", () -> vis(tab2(a), R.id.emp_layout) == View.VISIBLE);
        click(a, R.id.main_tab1);
        click(home(a), R.id.save_cc);
        // The name dialog's text is set and confirmed in one step.
        type("我的早餐");
        waitFor("saved", () -> "添加成功".equals(toast()));
        assertEquals(List.of("我的早餐 2/2 川菜 麻辣:菜51,菜52"), customs());
        waitFor("renamed", () -> served(1).startsWith("我的早餐 "));
        click(a, R.id.main_tab2);
        waitFor("listed", () -> texts(tab2(a)).containsAll(List.of(D + "我的早餐", "菜51", "菜52")));
        assertEquals(View.GONE, vis(tab2(a), R.id.emp_layout));
    }

    // an empty name is refused; logged out, saving asks for a login
    @Test
    public void saveRefusesEmptyNameAndAsksLoginWhenLoggedOut() throws Exception {
        user();
        meal(TODAY, 2, "午餐A", 51);
        MainActivity a = main("午餐A");
        click(home(a), R.id.save_cc2);
        // An empty name toasts 菜单名字不能为空 and keeps the name dialog open.
        type("");
        assertEquals("菜单名字不能为空", toast());
        assertNotNull(dialog());
        settle();
        assertTrue(customs().isEmpty());
        // Flips the app's login flag, so the next save opens LoginActivity without showing the
        // name dialog.
        BaseApplication.getInstance().setLogin(false);
        dialog().dismiss();
        click(home(a), R.id.save_cc2);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(dialog());
    }

    /**
     * Today has only a lunch; yesterday has a lunch and seven days ago has a dinner. Each copy
     * button replaces today's meal with the source meal's info and dishes.
     */
    @Test
    public void copiesYesterdaysAndLastWeeksMeal() throws Exception {
        user();
        meal(TODAY, 2, "今午", 51);
        meal(DataUtils.getSomeDays(TODAY, -1), 2, "昨午", 52, 53);
        meal(DataUtils.getSomeDays(TODAY, -7), 3, "上周晚", 54);
        MainActivity a = main("今午");
        waitFor("copy buttons", () -> vis(home(a), R.id.befo_cai2) == View.VISIBLE
                && vis(home(a), R.id.befobefo_cai3) == View.VISIBLE);
        // No breakfast was seeded on either day, and befo_cai stays hidden.
        assertEquals(View.GONE, vis(home(a), R.id.befo_cai));
        click(home(a), R.id.befo_cai2);
        // The copy keeps the source's name 昨午 and dish count, replacing 今午.
        waitFor("lunch copied", () -> served(2).equals("昨午 2/2 川菜 麻辣:菜52,菜53"));
        assertEquals(List.of("菜52", "菜53"), dishes(home(a), R.id.rv_caidan2));
        click(home(a), R.id.befobefo_cai3);
        waitFor("dinner copied", () -> served(3).equals("上周晚 2/1 川菜 麻辣:菜54"));
        assertTrue(texts(home(a)).containsAll(List.of("昨午", "上周晚", "菜54")));
    }

    // a cancelled confirmation deletes nothing
    @Test
    public void deletesDishAndMovesDishToFront() throws Exception {
        user();
        meal(TODAY, 1, "早餐B", 51, 52, 53);
        MainActivity a = main("早餐B", "菜53");
        // Closes the middle dish twice: the first pass cancels, the second confirms, so only 菜52
        // goes.
        for (int close : new int[]{R.id.tv_cancel, R.id.tv_ok}) {
            row(home(a), R.id.rv_caidan, 1).findViewById(R.id.cai_it_close).performClick();
            settle();
            click(dlg(), close);
        }
        waitFor("deleted", () -> served(1).endsWith(":菜51,菜53"));
        // After the deletion row 1 holds 菜53; a long click moves it to the front.
        row(home(a), R.id.rv_caidan, 1).performLongClick();
        settle();
        waitFor("moved", () -> served(1).endsWith(":菜53,菜51"));
        assertEquals(List.of("菜53", "菜51"), dishes(home(a), R.id.rv_caidan));
    }

    @Test
    public void listsSavedMenus() throws Exception {
        user();
        custom("常用一", 51, 52);
        custom("常用二", 53);
        MainActivity a = main();
        click(a, R.id.main_tab2);
        // Each saved menu shows its name after D, its dishes, and its cuisine and flavor.
        waitFor("listed", () -> texts(tab2(a)).containsAll(List.of(D + "常用一", D + "常用二", "菜51", "菜52", "菜53", "粤菜", "清淡")));
        assertEquals(View.GONE, vis(tab2(a), R.id.emp_layout));
    }

    // logged out, tab 2 shows the empty state whose button leads back to tab 1
    @Test
    public void loggedOutShowsEmptyStateLeadingHome() {
        // No user() call, so the app is logged out.
        MainActivity a = main();
        click(a, R.id.main_tab2);
        assertEquals(View.VISIBLE, vis(tab2(a), R.id.emp_layout));
        assertEquals(View.GONE, vis(tab2(a), R.id.qarecycle));
        click(tab2(a), R.id.add_chang);
        assertEquals(View.VISIBLE, home(a).getVisibility());
        assertEquals(View.GONE, tab2(a).getVisibility());
    }

    /**
     * From tab 2, cus_add asks which meal to fill, and sele_zhong picks lunch, whose info and
     * dishes are replaced by the saved menu. cai_changyong3 on home opens tab 2 for dinner, so
     * cus_add then only asks to replace.
     */
    @Test
    public void appliesSavedMenuToChosenOrPreselectedMeal() throws Exception {
        user();
        meal(TODAY, 2, "午餐C", 51);
        custom("常用三", 52, 53);
        MainActivity a = main("午餐C");
        click(a, R.id.main_tab2);
        click(savedMenu(a, 0), R.id.cus_add);
        click(dlg(), R.id.sele_zhong);
        waitFor("lunch replaced", () -> served(2).equals("常用三 3/2 粤菜 清淡:菜52,菜53"));
        click(a, R.id.main_tab1);
        assertEquals(List.of("菜52", "菜53"), dishes(home(a), R.id.rv_caidan2));
        assertTrue(texts(home(a)).containsAll(List.of("常用三", "粤菜", "清淡")));
        // Opens tab 2 with dinner already chosen.
        click(home(a), R.id.cai_changyong3);
        assertEquals(View.VISIBLE, tab2(a).getVisibility());
        click(savedMenu(a, 0), R.id.cus_add);
        assertTrue(texts(dlg()).contains("是否替换成新菜单"));
        ok();
        waitFor("dinner replaced", () -> served(3).equals("常用三 3/2 粤菜 清淡:菜52,菜53"));
    }

    // today's meal gets a copy, so editing it leaves the copied day and the saved menu whole
    @Test
    public void editingTodayLeavesCopiedSourcesWhole() throws Exception {
        user();
        meal(DataUtils.getSomeDays(TODAY, -1), 2, "昨午", 51, 52);
        custom("常用四", 53, 54);
        MainActivity a = main();
        waitFor("copy button", () -> vis(home(a), R.id.befo_cai2) == View.VISIBLE);
        click(home(a), R.id.befo_cai2);
        // Deletes 菜51 from today's copied lunch; copying again still yields 菜51,菜52, which shows
        // yesterday's meal was left alone.
        closeFirst(a, R.id.rv_caidan2);
        waitFor("lunch edited", () -> served(2).endsWith(":菜52"));
        click(home(a), R.id.befo_cai2);
        waitFor("copied again", () -> served(2).endsWith(":菜51,菜52"));
        // Two rounds: if editing today's dinner had changed the saved menu, the second apply would
        // not restore 菜53.
        for (int i = 0; i < 2; i++) {
            click(home(a), R.id.cai_changyong3);
            click(savedMenu(a, 0), R.id.cus_add);
            ok();
            waitFor("applied", () -> served(3).endsWith(":菜53,菜54"));
            click(a, R.id.main_tab1);
            closeFirst(a, R.id.rv_caidan3);
            waitFor("dinner edited", () -> served(3).endsWith(":菜54"));
        }
        // The saved menu still holds both dishes after both rounds.
        assertEquals(List.of("常用四 3/2 粤菜 清淡:菜53,菜54"), customs());
    }

    // a closed confirmation deletes nothing
    @Test
    public void deletesSavedMenuAfterConfirming() throws Exception {
        user();
        custom("常用六", 51);
        custom("常用七", 52);
        MainActivity a = main();
        click(a, R.id.main_tab2);
        click(savedMenu(a, 0), R.id.cus_del);
        // tv_close dismisses the confirmation instead of tv_cancel.
        click(dlg(), R.id.tv_close);
        click(savedMenu(a, 0), R.id.cus_del);
        assertTrue(texts(dlg()).contains("是否从常用菜单删除"));
        ok();
        waitFor("deleted", () -> !texts(tab2(a)).contains(D + "常用六"));
        // The first row was 常用六, so only 常用七 remains.
        assertEquals(List.of("常用七 3/1 粤菜 清淡:菜52"), customs());
        click(savedMenu(a, 0), R.id.cus_del);
        ok();
        waitFor("empty", () -> vis(tab2(a), R.id.emp_layout) == View.VISIBLE);
        assertTrue(customs().isEmpty());
    }

    /**
     * The editor shows the name after D, the people count 3, the first dish marked （主菜）, and the
     * 加菜 row. The test renames the menu, changes two spinners, deletes 菜51 without a confirmation,
     * moves 菜53 to the front and adds a searched dish. Saving stores 4 people, 湘菜, and a dish
     * count of 3.
     */
    @Test
    public void editsSavedMenu() throws Exception {
        user();
        custom("常用八", 51, 52, 53);
        MainActivity a = main();
        click(a, R.id.main_tab2);
        click(savedMenu(a, 0), R.id.cus_edit);
        EditCaidanActivity e = next(a, EditCaidanActivity.class);
        assertTrue(texts(e).containsAll(List.of(D + "常用八", "3", "粤菜", "清淡", "菜51（主菜）", "菜52", "菜53", "加菜")));
        click(e, R.id.caidan_edit);
        type("周末菜单");
        // Spinner index 3 and spinner3 index 2 turn the saved people count into 4 and the cuisine
        // into 湘菜.
        click(e, R.id.caidan_input);
        ((Spinner) dialog().findViewById(R.id.spinner)).setSelection(3);
        ((Spinner) dialog().findViewById(R.id.spinner3)).setSelection(2);
        settle();
        ok();
        // Unlike on home, closing a dish in the editor asks no confirmation: the next assertion
        // lists no 菜51.
        row(v(e), R.id.rv_caidan, 0).findViewById(R.id.cai_it_close).performClick();
        settle();
        // Row 1 is 菜53 after the deletion; moving it to the front makes it the （主菜）.
        row(v(e), R.id.rv_caidan, 1).performLongClick();
        settle();
        String added = addFromSearch(e);
        // The added dish goes before the 加菜 row.
        assertEquals(List.of("菜53（主菜）", "菜52", added, "加菜"), dishes(v(e), R.id.rv_caidan));
        click(e, R.id.cus_save);
        waitFor("saved", () -> customs().equals(List.of("周末菜单 4/3 湘菜 清淡:菜53,菜52," + added)));
        assertEquals("保存成功", toast());
        // The editor finishes only after a delay; 800 ms of looper time lets that run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(e.isFinishing());
        waitFor("list reloaded", () -> texts(tab2(a)).containsAll(List.of(D + "周末菜单", "湘菜", added)));
    }

    // the ninth dish is refused; a refused save keeps the editor open
    @Test
    public void editorRefusesNinthDishAndShowsServerRefusal() throws Exception {
        // Seeds eight dishes. Adding a ninth shows the limit dialog, yet the editor still lists 9
        // rows: the eight dishes plus 加菜.
        user();
        custom("常用九", 51, 52, 53, 54, 55, 56, 57, 58);
        MainActivity a = main();
        click(a, R.id.main_tab2);
        click(savedMenu(a, 0), R.id.cus_edit);
        EditCaidanActivity e = next(a, EditCaidanActivity.class);
        addFromSearch(e);
        assertTrue(texts(dlg()).contains("最多可选8道菜，不要浪费哦"));
        assertEquals(9, dishes(v(e), R.id.rv_caidan).size());
        // Deletes the saved menu on the server behind the open editor, so the editor's save finds
        // no menu.
        JsonObject list = get("api/custom_menu/list", token);
        post("api/custom_menu/delete", "{\"id\":" + list.getAsJsonArray("data").get(0).getAsJsonObject().get("id") + "}", token);
        click(e, R.id.cus_save);
        waitFor("refused", () -> "菜单不存在".equals(toast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // After the same 800 ms that closes the editor on success, a refused save leaves it open.
        assertFalse(e.isFinishing());
    }
}
