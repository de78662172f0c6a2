/*
 * Drives the search screens the way a user reaches them: MainActivity opens SelectCaiActivity,
 * which opens SearchActivity either from a cuisine tag or from its search bar. Every step goes
 * through click(), which idles the main looper, or through waitFor(), so replies from the
 * in-process server are applied before anything is checked. Results are read from the
 * SearchListAdapter's data and footer view type, and history from the visible views under
 * his_layout. Saved meals are read straight from the server's menus map under the server's lock.
 * Each test logs in its own phone, so menus and history on the shared server stay separate.
 */
package com.melrevik.dailymenu;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.response.SearchResponse;
import com.melrevik.dailymenu.server.MenuServer;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.ui.SearchActivity;
import com.melrevik.dailymenu.ui.SelectCaiActivity;
import com.melrevik.dailymenu.ui.main.SearchListAdapter;
import com.melrevik.dailymenu.utils.SharePreUtil;
import com.melrevik.dailymenu.utils.Utils;
import com.melrevik.dailymenu.widget.TagLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {
    /**
     * The server keys meals by this date text, so foods() and the seeded change_foods request
     * address the same day that startHome() shows.
     */
    private static final String TODAY = Utils.getCurrDateFor();

    @Test
    public void addDishFromTagSearchToLunchAndDeselect() throws Exception {
        // Login happens before startHome(), so the app starts already signed in as this user.
        UserModel u = login("13900000012");
        MainActivity main = startHome();
        // The second add button belongs to meal type 2, which foods(u, 2) and rv_caidan2 check
        // below.
        main.findViewById(R.id.add_caidan2).performClick();
        SelectCaiActivity sel = next(main, SelectCaiActivity.class);
        waitFor("categories", () -> texts(sel).containsAll(Arrays.asList("食材", "菜系", "猪肉")));
        // Category row 1 is the one whose tags include "川菜". Its tags replace the list in
        // coll_date_recycle, and row 0 of that list is then clicked.
        click(row(sel, R.id.coll_type_recycle, 1));
        waitFor("cuisine tags", () -> texts(sel).contains("川菜"));
        click(row(sel, R.id.coll_date_recycle, 0));
        SearchActivity s = next(sel, SearchActivity.class);
        // Opening SearchActivity from a tag runs the search at once, with the tag as the keyword
        // (checked on the next line).
        waitFor("results", () -> names(s).size() == 6);
        assertEquals("川菜", text(s, R.id.sear_word));
        View r = row(s, R.id.coll_date_recycle, 0);
        assertEquals("宫保鸡丁", names(s).get(0));
        click(r.findViewById(R.id.select_ta));
        // The meal dialog's sele_zhong choice saves the dish into meal type 2 on the server, and
        // the result is awaited there, not in the UI.
        click(dialog().findViewById(R.id.sele_zhong));
        waitFor("saved", () -> foods(u, 2).equals(List.of("宫保鸡丁")));
        // MainActivity's lunch list is updated without relaunching it.
        assertTrue(texts(main.findViewById(R.id.rv_caidan2)).contains("宫保鸡丁"));
        // The row is looked up again so the checks read the view now bound to position 0.
        r = row(s, R.id.coll_date_recycle, 0);
        assertEquals(View.VISIBLE, r.findViewById(R.id.select_ta_ed).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.select_ta).getVisibility());

        // An already chosen dish shows select_ta_ed, which asks for confirmation before removing
        // the dish from the server and from MainActivity's list.
        click(r.findViewById(R.id.select_ta_ed));
        assertTrue(texts(dialog()).contains("是否取消已选"));
        click(dialog().findViewById(R.id.tv_ok));
        waitFor("removed", () -> foods(u, 2).isEmpty());
        assertTrue(texts(main.findViewById(R.id.rv_caidan2)).isEmpty());
        r = row(s, R.id.coll_date_recycle, 0);
        assertEquals(View.VISIBLE, r.findViewById(R.id.select_ta).getVisibility());
    }

    @Test
    public void searchByKeywordShowsPagedResultsOrEmptyView() throws Exception {
        login("13900000014");
        SearchActivity s = searchBar(startHome());
        search(s, "川菜");
        // "川菜" gives 6 results, fewer than a page, and the default layout (hot words, history) is
        // hidden while results show.
        waitFor("results", () -> names(s).size() == 6);
        assertEquals(View.GONE, s.findViewById(R.id.layout_def).getVisibility());
        search(s, "猪肉");
        // "猪肉" fills a whole page of 10, so the last adapter item is the view_more footer.
        waitFor("first page", () -> names(s).size() == 10);
        assertEquals(R.layout.view_more, footer(s));
        search(s, "火锅");
        // With no hits the empty view replaces the list. names() then returns nothing, because the
        // list is GONE.
        waitFor("empty view", () -> s.findViewById(R.id.col_empty).getVisibility() == View.VISIBLE);
        assertTrue(texts(s).contains("没有找到相关菜品"));
        assertEquals(View.GONE, s.findViewById(R.id.coll_date_recycle).getVisibility());
    }

    @Test
    public void hotWordsAndHistorySearchAndPageThatWord() throws Exception {
        login("13900000015");
        SearchActivity s = searchBar(startHome());
        // Hot words appear in the server's order without any search being run.
        waitFor("hot words", () -> texts(s.findViewById(R.id.hot_recycle)).equals(
                Arrays.asList("红烧肉", "宫保鸡丁", "麻婆豆腐", "清蒸鲈鱼", "西红柿炒鸡蛋", "排骨")));
        search(s, "肉");
        waitFor("results", () -> names(s).size() == 10);
        // back returns from results to the default layout, where the history is shown.
        click(s.findViewById(R.id.back));
        search(s, "鸡肉");
        waitFor("results", () -> names(s).size() == 3);
        click(s.findViewById(R.id.back));
        click(child(s.findViewById(R.id.hot_recycle), "排骨"));
        waitFor("hot word results", () -> names(s).equals(Arrays.asList("豉汁蒸排骨", "冬瓜排骨汤")));
        click(s.findViewById(R.id.back));
        // History lists the newest search first, and a hot-word search is recorded just like a
        // typed one.
        assertEquals(Arrays.asList("排骨", "鸡肉", "肉"), history(s));
        click(child(his(s), "肉"));
        waitFor("first page", () -> names(s).size() == 10);
        assertEquals("肉", text(s, R.id.sear_word));
        // Position 10 after a 10-item page is the footer row. Binding it loads the next page,
        // giving 10 + 7 = 17.
        row(s, R.id.coll_date_recycle, 10);
        waitFor("second page of 肉", () -> names(s).size() == 17);
        click(s.findViewById(R.id.back));
        // Clearing empties both the shown history and the stored "user_search_key" list.
        click(s.findViewById(R.id.clear_his));
        assertTrue(history(s).isEmpty());
        assertTrue(SharePreUtil.getInstance().getSearchStringList("user_search_key").isEmpty());
    }

    // tags of different heights wrap into rows, each below the previous row's tallest tag
    @Test
    public void tagRowsStackBelowTheirTallestTag() {
        // Three tags 100 px wide in a 250 px row: the first two fit (200 ≤ 250) and the third
        // wraps. Row one is max(50, 80) = 80 high, so the third tag's top is 80 and the total
        // height is 80 + 30 = 110.
        TagLayout tags = new TagLayout(RuntimeEnvironment.getApplication());
        for (int height : new int[]{50, 80, 30}) {
            View tag = new View(RuntimeEnvironment.getApplication());
            tag.setLayoutParams(new LinearLayout.LayoutParams(100, height));
            tags.addView(tag);
        }
        tags.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, 250, tags.getMeasuredHeight());
        assertEquals(80, tags.getChildAt(2).getTop());
        assertEquals(110, tags.getMeasuredHeight());
    }

    // a meal holds at most 8 dishes
    @Test
    public void ninthDishIsRefused() throws Exception {
        UserModel u = login("13900000016");
        StringBuilder seven = new StringBuilder();
        // Seven dishes are seeded through the server API, one below the limit of 8, so one more
        // can still be added.
        for (int id : new int[]{1, 2, 6, 7, 8, 9, 11})
            seven.append(seven.length() == 0 ? "" : ",").append("{\"id\":").append(id).append(",\"type\":1,\"name\":\"d").append(id).append("\",\"word\":\"\"}");
        // Posted before startHome(), so MainActivity loads lunch already holding seven dishes.
        post("api/menu/change_foods", "{\"date\":\"" + TODAY + "\",\"type\":2,\"food_list\":[" + seven + "]}", u.getToken());
        MainActivity main = startHome();
        waitFor("lunch", () -> texts(main.findViewById(R.id.rv_caidan2)).size() == 7);
        SearchActivity s = searchBar(main);
        search(s, "猪肉");
        waitFor("results", () -> names(s).size() == 10);
        click(row(s, R.id.coll_date_recycle, 0).findViewById(R.id.select_ta));
        click(dialog().findViewById(R.id.sele_zhong));
        waitFor("eighth saved", () -> foods(u, 2).size() == 8);
        // At 8 dishes MainActivity hides the add button for that meal.
        assertEquals(View.GONE, main.findViewById(R.id.add_caidan2).getVisibility());
        click(row(s, R.id.coll_date_recycle, 1).findViewById(R.id.select_ta));
        click(dialog().findViewById(R.id.sele_zhong));
        // settle() is used rather than waitFor() because nothing should change. The checks confirm
        // the refusal dialog, an unchanged server meal, and row 1 still unselected.
        settle();
        assertTrue(texts(dialog()).contains("最多可选8道菜，不要浪费哦"));
        assertEquals(8, foods(u, 2).size());
        assertFalse(texts(main.findViewById(R.id.rv_caidan2)).contains("鱼香肉丝"));
        assertEquals(View.VISIBLE, row(s, R.id.coll_date_recycle, 1).findViewById(R.id.select_ta).getVisibility());
    }

    // the second page is appended and has_next false shows the no-more footer
    @Test
    public void secondPageAppendsThenNoMore() throws Exception {
        login("13900000017");
        SearchActivity s = searchBar(startHome());
        search(s, "猪肉");
        waitFor("first page", () -> names(s).size() == 10);
        List<String> first = names(s);
        row(s, R.id.coll_date_recycle, 10);
        // Page two adds 2 results after the first 10, and the first page stays unchanged.
        waitFor("second page", () -> names(s).size() == 12);
        assertEquals(first, names(s).subList(0, 10));
        assertEquals(Arrays.asList("冬瓜排骨汤", "京酱肉丝"), names(s).subList(10, 12));
        assertEquals(R.layout.view_more_no, footer(s));
        // Scrolling onto the no-more footer shows its text, and the settle() that follows proves
        // no third page is loaded.
        row(s, R.id.coll_date_recycle, 12);
        assertTrue(texts(s).contains("没有更多了"));
        settle();
        assertEquals(12, names(s).size());
    }

    // history is newest first, without duplicates, 10 shown
    @Test
    public void historyDedupesOrdersAndShowsTen() throws Exception {
        login("13900000018");
        SearchActivity s = searchBar(startHome());
        // Eleven distinct words, then "w3" again: the repeat moves to the front, the view shows 10
        // entries so "w0" is dropped, and the stored list keeps all 11 distinct words.
        for (int i = 0; i < 11; i++) search(s, "w" + i);
        search(s, "w3");
        settle();
        click(s.findViewById(R.id.back));
        assertEquals(Arrays.asList("w3", "w10", "w9", "w8", "w7", "w6", "w5", "w4", "w2", "w1"), history(s));
        assertEquals(11, SharePreUtil.getInstance().getSearchStringList("user_search_key").size());
    }

    // opened with an empty keyword no search runs
    @Test
    public void emptyKeywordRunsNoSearch() throws Exception {
        login("13900000019");
        // History is seeded before SearchActivity opens, to show that opening with an empty
        // keyword neither searches nor rewrites it.
        SharePreUtil.getInstance().putSearchStringList("user_search_key", new ArrayList<>(List.of("鱼")));
        SearchActivity s = searchBar(startHome());
        settle();
        assertEquals(View.VISIBLE, s.findViewById(R.id.layout_def).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.coll_date_recycle).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.col_empty).getVisibility());
        assertEquals(List.of("鱼"), history(s));
        assertEquals(List.of("鱼"), SharePreUtil.getInstance().getSearchStringList("user_search_key"));
    }

    /**
     * Uses the first meal's add button. The search bar opens SearchActivity without a keyword, and
     * next() checks each started intent.
     */
    private SearchActivity searchBar(MainActivity main) {
        main.findViewById(R.id.add_caidan).performClick();
        SelectCaiActivity sel = next(main, SelectCaiActivity.class);
        click(sel.findViewById(R.id.sear_la));
        return next(sel, SearchActivity.class);
    }

    /**
     * Idling after the click runs the posted work, such as dialogs and adapter updates, before the
     * caller asserts.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(SearchActivity s, String word) {
        type(s, R.id.sear_word, word);
        click(s.findViewById(R.id.start_sear));
    }

    /**
     * Waits until the RecyclerView has laid out a holder for pos. Scrolling onto a footer position
     * is what the tests use to trigger paging.
     */
    private static View row(Activity a, int id, int pos) {
        RecyclerView rv = list(a, id);
        rv.scrollToPosition(pos);
        waitFor("row " + pos, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Reads the adapter's data, not the views, so rows scrolled off-screen still count. A hidden
     * list gives an empty result.
     */
    private static List<String> names(SearchActivity s) {
        List<String> out = new ArrayList<>();
        if (s.findViewById(R.id.coll_date_recycle).getVisibility() != View.VISIBLE) return out;
        for (SearchResponse.DataBean.ResultsBean b : ((SearchListAdapter) list(s, R.id.coll_date_recycle).getAdapter()).getAllData())
            out.add(b.getName());
        return out;
    }

    /**
     * The last item's view type, which the tests compare with the footer layout ids.
     */
    private static int footer(SearchActivity s) {
        RecyclerView.Adapter<?> ad = list(s, R.id.coll_date_recycle).getAdapter();
        return ad.getItemViewType(ad.getItemCount() - 1);
    }

    private static ViewGroup his(SearchActivity s) {
        return (ViewGroup) s.findViewById(R.id.his_layout);
    }

    /**
     * texts() skips non-visible views, so only the entries actually shown are listed.
     */
    private static List<String> history(SearchActivity s) {
        return texts(his(s));
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly. It returns null when
     * none matches.
     */
    private static View child(View root, String text) {
        ViewGroup g = (ViewGroup) root;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof ViewGroup) {
                View f = child(c, text);
                if (f != null) return f;
            } else if (c instanceof TextView && text.equals(((TextView) c).getText().toString())) {
                return c;
            }
        }
        return null;
    }

    /**
     * Uses the same lock as locked(), because the server thread writes menus. The key is
     * "userId/date/type", and a missing meal gives an empty list.
     */
    private static List<String> foods(UserModel u, int type) {
        List<String> out = new ArrayList<>();
        synchronized (server) {
            MenuServer.Meal m = server.menus.get(u.getId() + "/" + TODAY + "/" + type);
            if (m != null) m.food_list.forEach(e -> out.add(e.getAsJsonObject().get("name").getAsString()));
        }
        return out;
    }
}
