/*
 * Robolectric tests for the home screen's meal panel and the day screen. Each test saves meals
 * through the menu API under a fresh login, starts the home screen and compares the shown fields
 * with what api/menu/day then returns. Meal type 1 is read back as breakfast and type 2 as lunch.
 * All view lookups go through v, so only views inside main_center1 are searched, and click settles
 * after each tap so posted work has run before the next check.
 */
package com.melrevik.dailymenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.ui.HomeOneActivity;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.ui.dialog.CaiInputDialog;
import com.melrevik.dailymenu.ui.dialog.CancDialog;
import com.melrevik.dailymenu.ui.dialog.EditCusNameDialog;
import com.melrevik.dailymenu.ui.dialog.SelectDateDialog;
import com.melrevik.dailymenu.ui.user.LoginActivity;
import com.melrevik.dailymenu.utils.Utils;
import com.melrevik.dailymenu.widget.date.utils.DataUtils;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {
    /**
     * Fixed once when the class loads, so every test compares against the same date.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * Searches inside main_center1 only, so an id that is also used elsewhere in the activity is
     * not matched.
     */
    private static <T extends View> T v(Activity a, int id) {
        return a.findViewById(R.id.main_center1).findViewById(id);
    }

    private static String tx(Activity a, int id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        v(a, id).performClick();
        settle();
    }

    private static void saveMeal(String token, LocalDate date, int type, String info, String foods) throws Exception {
        // LocalDate prints as yyyy-MM-dd, the format the API's date field takes; info and foods
        // share this date and type head.
        String head = "{\"date\":\"" + date + "\",\"type\":" + type + ",";
        post("api/menu/change_info", head + info + "}", token);
        // Foods go in a separate request, made only when some are given, so a meal can be saved
        // with info alone.
        if (foods != null) post("api/menu/change_foods", head + "\"food_list\":[" + foods + "]}", token);
    }

    private static String food(int id, String name) {
        return "{\"id\":" + id + ",\"type\":1,\"name\":\"" + name + "\",\"word\":\"w\"}";
    }

    private static JsonObject meal(String token, LocalDate date, String meal) throws Exception {
        JsonElement e = get("api/menu/day?date=" + date, token).getAsJsonObject("data").get(meal);
        // Null when that day has no entry under this meal key.
        return e == null ? null : e.getAsJsonObject();
    }

    private static List<String> names(JsonObject meal) {
        List<String> out = new ArrayList<>();
        if (meal != null) for (JsonElement f : meal.getAsJsonArray("food_list")) out.add(f.getAsJsonObject().get("name").getAsString());
        return out;
    }

    private static String title(LocalDate d) {
        // getValue runs from 1 for Monday to 7 for Sunday; % 7 turns Sunday into 0, the first
        // character of the week string.
        return "星期" + "日一二三四五六".charAt(d.getDayOfWeek().getValue() % 7) + "(" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日)";
    }

    private static void pick(Dialog d, int... positions) {
        int[] ids = {R.id.spinner, R.id.spinner2, R.id.spinner3, R.id.spinner4};
        // Needs four positions, set in spinner order, before ok saves them.
        for (int i = 0; i < 4; i++) ((Spinner) d.findViewById(ids[i])).setSelection(positions[i]);
        settle();
        d.findViewById(R.id.tv_ok).performClick();
        settle();
    }

    private static void assertSpinners(Dialog d, int... positions) {
        int[] ids = {R.id.spinner, R.id.spinner2, R.id.spinner3, R.id.spinner4};
        for (int i = 0; i < 4; i++) assertEquals(positions[i], ((Spinner) d.findViewById(ids[i])).getSelectedItemPosition());
    }

    @Test
    public void showsTodaysMealsAndCopyButtons() throws Exception {
        String token = login("13800000501").getToken();
        saveMeal(token, TODAY, 1, "\"name\":\"家常早餐\",\"people\":2,\"dish\":3,\"cuisine\":\"家常菜\",\"flavor\":\"清淡\"",
                food(26, "紫菜蛋花汤") + "," + food(25, "清炒西兰花"));
        saveMeal(token, TODAY.minusDays(1), 2, "\"name\":\"昨午\",\"people\":1,\"dish\":1", null);
        saveMeal(token, TODAY.minusDays(7), 3, "\"name\":\"上周晚\",\"people\":3,\"dish\":2", null);
        MainActivity a = startHome();
        waitFor("menus", () -> tx(a, R.id.caidan_name).equals("家常早餐") && v(a, R.id.befo_cai2).getVisibility() == View.VISIBLE
                && v(a, R.id.befobefo_cai3).getVisibility() == View.VISIBLE);
        waitFor("dish grid", () -> texts(v(a, R.id.rv_caidan)).containsAll(List.of("紫菜蛋花汤", "清炒西兰花")));
        assertEquals(title(TODAY), tx(a, R.id.bst_title));
        assertEquals(TODAY.getDayOfMonth() + "", tx(a, R.id.tv_rili));
        assertEquals(List.of("2", "3", "家常菜", "清淡"), List.of(tx(a, R.id.caidan_peo), tx(a, R.id.caidan_num),
                tx(a, R.id.caidan_type), tx(a, R.id.caidan_channel)));
        assertEquals(TODAY.getMonthValue() + "月" + TODAY.getDayOfMonth() + "日午餐", tx(a, R.id.caidan_name2));
        for (int id : new int[]{R.id.befo_cai, R.id.befobefo_cai, R.id.befo_cai3, R.id.befobefo_cai2}) {
            assertEquals(View.GONE, v(a, id).getVisibility());
        }
    }

    @Test
    public void setsMealAttributes() throws Exception {
        String token = login("13800000601").getToken();
        saveMeal(token, TODAY, 2, "\"name\":\"午饭\",\"people\":4,\"dish\":5,\"cuisine\":\"川菜\",\"flavor\":\"香辣\"", null);
        MainActivity a = startHome();
        waitFor("lunch", () -> tx(a, R.id.caidan_peo2).equals("4"));
        click(a, R.id.caidan_input2);
        Dialog d = dialog();
        assertTrue(d instanceof CaiInputDialog);
        // Saved values 4 people and 5 dishes sit at positions 3 and 4, one below the count;
        // choosing 1 and 2 gives 2 people and 3 dishes.
        assertSpinners(d, 3, 4, 0, 4);
        pick(d, 1, 2, 1, 1);
        assertEquals(List.of("2", "3", "粤菜", "清淡"), List.of(tx(a, R.id.caidan_peo2), tx(a, R.id.caidan_num2),
                tx(a, R.id.caidan_type2), tx(a, R.id.caidan_channel2)));
        waitFor("saved", () -> {
            try {
                // Compared as a whole JSON string, so the field order and the unchanged name are
                // checked too.
                return meal(token, TODAY, "lunch").getAsJsonObject("info").toString()
                        .equals("{\"name\":\"午饭\",\"people\":2,\"dish\":3,\"cuisine\":\"粤菜\",\"flavor\":\"清淡\"}");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        click(a, R.id.caidan_input2);
        // Reopening the dialog shows the saved choices, not the first load's.
        assertSpinners(dialog(), 1, 2, 1, 1);
    }

    @Test
    public void recommendsDishes() throws Exception {
        String token = login("13800000701").getToken();
        saveMeal(token, TODAY, 1, "\"name\":\"早饭\",\"people\":2,\"dish\":3,\"cuisine\":\"川菜\",\"flavor\":\"麻辣\"", food(8, "白切鸡"));
        MainActivity a = startHome();
        waitFor("breakfast", () -> texts(v(a, R.id.rv_caidan)).contains("白切鸡"));
        click(a, R.id.cai_tuijian);
        assertTrue(dialog() instanceof CancDialog);
        // Cancelling the warning must keep the old dish; confirming replaces it with three dishes
        // matching the meal's cuisine.
        assertEquals("智能推荐将抹去之前的选菜\n为您推荐", ((TextView) dialog().findViewById(R.id.tip_txt)).getText().toString());
        dialog().findViewById(R.id.tv_cancel).performClick();
        settle();
        assertEquals(List.of("白切鸡"), names(meal(token, TODAY, "breakfast")));
        click(a, R.id.cai_tuijian);
        dialog().findViewById(R.id.tv_ok).performClick();
        // Compared as sets, so the recommendation's order doesn't matter.
        Set<String> hot = Set.of("麻婆豆腐", "水煮肉片", "夫妻肺片");
        waitFor("replaced", () -> {
            try {
                return Set.copyOf(names(meal(token, TODAY, "breakfast"))).equals(hot);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waitFor("shown", () -> texts(v(a, R.id.rv_caidan)).containsAll(hot));
        assertFalse(texts(v(a, R.id.rv_caidan)).contains("白切鸡"));

        click(a, R.id.cai_tuijian2);
        // Lunch has no attributes yet, so recommending asks for them first. Position 0 gives 1
        // person and position 1 gives 2 dishes, which the size check and the people read-back
        // confirm.
        assertTrue(dialog() instanceof CaiInputDialog);
        pick(dialog(), 0, 1, 1, 1);
        assertNull(dialog());
        waitFor("lunch", () -> {
            try {
                return names(meal(token, TODAY, "lunch")).size() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        List<String> lunch = names(meal(token, TODAY, "lunch"));
        // Which two dishes are picked may vary; they only have to come from this set.
        assertTrue(Set.of("白切鸡", "清蒸鲈鱼", "白灼菜心").containsAll(lunch));
        waitFor("lunch shown", () -> texts(v(a, R.id.rv_caidan2)).containsAll(lunch));
        assertEquals(1, meal(token, TODAY, "lunch").getAsJsonObject("info").get("people").getAsInt());
    }

    @Test
    public void renamesMeal() throws Exception {
        String token = login("13800000801").getToken();
        MainActivity a = startHome();
        click(a, R.id.caidan_edit3);
        Dialog d = dialog();
        assertTrue(d instanceof EditCusNameDialog);
        EditText name = d.findViewById(R.id.tip_txt);
        assertEquals(TODAY.getMonthValue() + "月" + TODAY.getDayOfMonth() + "日晚餐", name.getText().toString());
        name.setText("");
        d.findViewById(R.id.tv_ok).performClick();
        settle();
        assertEquals("菜单名字不能为空", toast());
        assertTrue(d.isShowing());
        assertNull(meal(token, TODAY, "dinner"));
        name.setText("周末晚宴");
        d.findViewById(R.id.tv_ok).performClick();
        settle();
        assertEquals("周末晚宴", tx(a, R.id.caidan_name3));
        waitFor("saved", () -> {
            try {
                JsonObject m = meal(token, TODAY, "dinner");
                return m != null && m.getAsJsonObject("info").get("name").getAsString().equals("周末晚宴");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void calendarOpensAPastDay() throws Exception {
        String token = login("13800001301").getToken();
        LocalDate leap = LocalDate.of(2024, 2, 29);
        saveMeal(token, leap, 2, "\"name\":\"闰日午餐\",\"people\":2,\"dish\":3,\"cuisine\":\"川菜\",\"flavor\":\"麻辣\"", food(2, "麻婆豆腐"));
        MainActivity a = startHome();
        click(a, R.id.rili_layout);
        Dialog d = dialog();
        assertTrue(d instanceof SelectDateDialog);
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(2024, Calendar.FEBRUARY, 29);
        d.findViewById(R.id.tv_ok).performClick();
        settle();
        assertFalse(d.isShowing());
        Activity h = next(a, HomeOneActivity.class);
        waitFor("day", () -> texts(h).contains("闰日午餐") && texts(h).contains("麻婆豆腐"));
        List<String> t = texts(h);
        assertTrue(t.containsAll(List.of("星期四(2月29日)", "2人、3菜、川菜、麻辣")));
        assertFalse(t.contains("这一天还没有菜单"));
        View row = ((ViewGroup) h.findViewById(R.id.rv_caidan2)).getChildAt(0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.cai_it_close).getVisibility());

        // Started directly with the date extra, without going through the calendar.
        Activity empty = launch(HomeOneActivity.class,
                new Intent(a, HomeOneActivity.class).putExtra(HomeOneActivity.ONE_CAI_DATE, "2024-03-01"));
        waitFor("empty day", () -> texts(empty).contains("这一天还没有菜单"));
    }

    // yesterday, last week and the title across month and year ends
    @Test
    public void dateArithmetic() {
        assertEquals("2024-02-29", DataUtils.getSomeDays("2024-03-01", -1));
        assertEquals("2023-02-28", DataUtils.getSomeDays("2023-03-01", -1));
        assertEquals("2024-12-31", DataUtils.getSomeDays("2025-01-01", -1));
        assertEquals("2024-12-27", DataUtils.getSomeDays("2025-01-03", -7));
        assertEquals("星期三(1月1日)", Utils.getWeek("2025-01-01") + "(" + Utils.getDate("2025-01-01") + ")");
        assertEquals(1, Utils.getDateDay("2025-01-01"));
    }

    // logged out, the meal's actions ask for a login instead
    @Test
    public void loggedOutIsAskedToLogIn() {
        agreed();
        MainActivity a = launch(MainActivity.class);
        settle();
        // Each of the three actions must start LoginActivity and open no dialog.
        for (int id : new int[]{R.id.cai_tuijian, R.id.caidan_edit, R.id.rili_layout}) {
            click(a, id);
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertNull(dialog());
        }
    }

    // attribute list missing, the first tap fetches it and the next one opens the dialog
    @Test
    public void attributesMissingAreFetchedFirst() throws Exception {
        login("13800000602");
        // Points the app at a port nothing listens on, so loading the attributes at launch fails;
        // finally restores the test server even if the launch throws.
        System.setProperty("dailymenu.server", "http://127.0.0.1:1/");
        agreed();
        MainActivity a;
        try {
            a = launch(MainActivity.class);
            settle();
        } finally {
            System.setProperty("dailymenu.server", server.baseUrl());
        }
        click(a, R.id.caidan_input);
        // The first tap opens nothing but fetches the attributes again, now from the working
        // server.
        assertNull(dialog());
        waitFor("attributes", () -> BaseApplication.getInstance().getAttrInfo() != null);
        click(a, R.id.caidan_input);
        assertTrue(dialog() instanceof CaiInputDialog);
    }
}
