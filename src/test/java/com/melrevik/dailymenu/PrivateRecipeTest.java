/*
 * Tests of private recipes: the paged list in SifangActivity, the SifangEditActivity editor,
 * deletion, and adding a recipe to today's meal or to a saved menu through the dish picker.
 * Recipes are seeded straight into the test server with addRecipe, and each test checks both the
 * screen and the server lists, reading the server state through mine and custom. openList reaches
 * the list from the user-centre tab. row finds a laid-out list row by one of its texts. pick and
 * photo drive the cuisine or flavor chooser dialog and the image pick-and-crop flow.
 */
package com.melrevik.dailymenu;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.server.MenuServer;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.ui.SelectCaiActivity;
import com.melrevik.dailymenu.ui.main.EditCaidanActivity;
import com.melrevik.dailymenu.ui.user.SifangActivity;
import com.melrevik.dailymenu.ui.user.SifangEditActivity;
import com.melrevik.dailymenu.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrivateRecipeTest extends AppTestBase {

    /**
     * Seeds twelve recipes so the list needs a second page, and makes that page fail once to test
     * the retry.
     */
    @Test
    public void listsPagedFromUserCentre() throws Exception {
        UserModel u = login("13900000028");
        for (int i = 1; i <= 12; i++) addRecipe(u, "私房" + i, false);
        failOnce("api/private_menu/list?page=2");
        SifangActivity s = openList(startHome());
        // The newest recipe, 私房12, is on the first page; 私房1 needs the second.
        waitFor("first page", () -> row(s, R.id.qarecycle, "私房12") != null);
        assertTrue(texts(s).contains("菜系：川菜"));
        RecyclerView rv = list(s, R.id.qarecycle);
        // Scrolling to the last row asks for page 2, which fails once and toasts 网络连接失败.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor("second page failed", () -> "网络连接失败".equals(toast()));
        s.onLoadMore(); // as the footer asks again
        // Scrolls again on each poll because row only sees laid-out children, and the new rows
        // land below the current end.
        waitFor("second page", () -> {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return row(s, R.id.qarecycle, "私房1") != null;
        });
        // All twelve recipes stay on the server; the failed page request changed nothing.
        assertEquals(12, mine(u).size());
    }

    /**
     * The editor stores the name, the chosen cuisine and flavor, and an image under the server's
     * upload/ path. The server records that image as image/jpeg although photo() wrote a PNG.
     */
    @Test
    public void addsWithCuisineFlavorAndPhoto() throws Exception {
        UserModel u = login("13900000029");
        SifangActivity s = openList(startHome());
        waitFor("empty list", () -> s.findViewById(R.id.emp_layout).getVisibility() == View.VISIBLE);
        s.findViewById(R.id.add_sifang).performClick();
        // The list was empty, so this is a new recipe rather than an edit.
        SifangEditActivity e = next(s, SifangEditActivity.class);
        type(e, R.id.edit_name, "外婆红烧肉");
        pick(e, R.id.channel_add, "湘菜");
        pick(e, R.id.type_add, "咸鲜");
        assertTrue(texts(e).containsAll(List.of("湘菜", "咸鲜")));
        photo(e);
        e.findViewById(R.id.post_wangt).performClick();
        waitFor("saved", e::isFinishing);
        MenuServer.Recipe r = locked(() -> mine(u).get(0));
        assertEquals(List.of("外婆红烧肉", "湘菜", "咸鲜"), List.of(r.name, r.cuisine, r.flavor));
        assertTrue(r.image.startsWith(server.baseUrl() + "upload/"));
        // Upload keys are the image URL minus server.baseUrl().
        assertEquals("image/jpeg", locked(() -> server.uploads.get(r.image.substring(server.baseUrl().length())).type()));
        waitFor("list reloaded", () -> row(s, R.id.qarecycle, "外婆红烧肉") != null);
        assertEquals(View.GONE, s.findViewById(R.id.emp_layout).getVisibility());
    }

    /**
     * The first edit renames the recipe and replaces the photo: the old upload is removed and a
     * new one is stored. The second edit changes only the flavor, and the image URL stays as it
     * was.
     */
    @Test
    public void editsWithAndWithoutNewPhoto() throws Exception {
        UserModel u = login("13900000030");
        addRecipe(u, "清蒸鱼", true);
        String oldImage = locked(() -> mine(u).get(0).image);
        SifangActivity s = openList(startHome());
        waitFor("list", () -> row(s, R.id.qarecycle, "清蒸鱼") != null);
        row(s, R.id.qarecycle, "清蒸鱼").performClick();
        SifangEditActivity e = next(s, SifangEditActivity.class);
        assertEquals("清蒸鱼", text(e, R.id.edit_name));
        assertTrue(texts(e).containsAll(List.of("川菜", "麻辣")));
        type(e, R.id.edit_name, "豉汁蒸鱼");
        photo(e);
        e.findViewById(R.id.post_wangt).performClick();
        waitFor("saved", e::isFinishing);
        MenuServer.Recipe r = locked(() -> mine(u).get(0));
        assertEquals("豉汁蒸鱼", r.name);
        assertNotEquals(oldImage, r.image);
        // Checks both uploads under one lock on server, so no request can change the map between
        // the two lookups.
        synchronized (server) {
            assertNull(server.uploads.get(oldImage.substring(server.baseUrl().length())));
            assertNotNull(server.uploads.get(r.image.substring(server.baseUrl().length())));
        }
        waitFor("list reloaded", () -> row(s, R.id.qarecycle, "豉汁蒸鱼") != null);
        row(s, R.id.qarecycle, "豉汁蒸鱼").performClick();
        SifangEditActivity e2 = next(s, SifangEditActivity.class);
        pick(e2, R.id.type_add, "清淡");
        e2.findViewById(R.id.post_wangt).performClick();
        waitFor("saved", e2::isFinishing);
        assertEquals(List.of("豉汁蒸鱼", "清淡", r.image), locked(() -> List.of(mine(u).get(0).name, mine(u).get(0).flavor, mine(u).get(0).image)));
    }

    /**
     * select_del opens a confirmation. Cancelling keeps the recipe; confirming removes the recipe
     * and its uploaded image.
     */
    @Test
    public void deletesOnlyAfterConfirming() throws Exception {
        UserModel u = login("13900000031");
        addRecipe(u, "酸辣土豆丝", true);
        // Taken before deleting, because the recipe and its URL are gone afterwards.
        String key = locked(() -> mine(u).get(0).image).substring(server.baseUrl().length());
        SifangActivity s = openList(startHome());
        waitFor("list", () -> row(s, R.id.qarecycle, "酸辣土豆丝") != null);
        row(s, R.id.qarecycle, "酸辣土豆丝").findViewById(R.id.select_del).performClick();
        assertTrue(texts(dialog()).contains("是否从私房菜中删除菜单"));
        dialog().findViewById(R.id.tv_cancel).performClick();
        settle();
        assertEquals(1, mine(u).size());
        row(s, R.id.qarecycle, "酸辣土豆丝").findViewById(R.id.select_del).performClick();
        dialog().findViewById(R.id.tv_ok).performClick();
        waitFor("empty list", () -> s.findViewById(R.id.emp_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, mine(u).size());
        assertFalse(locked(() -> server.uploads.containsKey(key)));
    }

    @Test // home meal, through the dish picker
    public void addsToAndRemovesFromHomeMeal() throws Exception {
        UserModel u = login("13900000032");
        addRecipe(u, "葱油拌面", false);
        int id = locked(() -> mine(u).get(0).id);
        MainActivity m = startHome();
        m.findViewById(R.id.add_caidan).performClick();
        SelectCaiActivity pickDish = next(m, SelectCaiActivity.class);
        pickDish.findViewById(R.id.sifang_text).performClick();
        SifangActivity s = next(pickDish, SifangActivity.class);
        waitFor("list", () -> row(s, R.id.qarecycle, "葱油拌面") != null);
        row(s, R.id.qarecycle, "葱油拌面").findViewById(R.id.select_ta).performClick();
        // sele_zao picks breakfast, stored under meal type 1 in the key below.
        dialog().findViewById(R.id.sele_zao).performClick();
        // Server meal key is uid/date/type, for example 17/<today>/1 for breakfast.
        String key = u.getId() + "/" + Utils.getCurrDateFor() + "/1";
        waitFor("home shows it", () -> texts(m).contains("葱油拌面"));
        waitFor("breakfast saved", () -> locked(() -> server.menus.get(key) != null
                && server.menus.get(key).food_list.toString().contains("\"id\":" + id + ",\"type\":2")));
        // Once the recipe is in the meal, the row swaps select_ta for select_ta_ed; clicking that
        // asks before removing it.
        waitFor("marked", () -> row(s, R.id.qarecycle, "葱油拌面").findViewById(R.id.select_ta_ed).getVisibility() == View.VISIBLE);
        row(s, R.id.qarecycle, "葱油拌面").findViewById(R.id.select_ta_ed).performClick();
        assertTrue(texts(dialog()).contains("是否从当前菜单删除"));
        dialog().findViewById(R.id.tv_ok).performClick();
        waitFor("breakfast emptied", () -> locked(() -> server.menus.get(key).food_list.size() == 0));
        waitFor("unmarked", () -> row(s, R.id.qarecycle, "葱油拌面").findViewById(R.id.select_ta).getVisibility() == View.VISIBLE);
        waitFor("home drops it", () -> !texts(m).contains("葱油拌面"));
    }

    @Test // saved menu being edited
    public void addsToAndRemovesFromSavedMenu() throws Exception {
        UserModel u = login("13900000033");
        addRecipe(u, "蒜蓉西兰花", false);
        int id = locked(() -> mine(u).get(0).id);
        // Seeds one saved menu with a single dish, so after adding the recipe food_list should
        // hold two entries.
        post("api/custom_menu/add", "{\"name\":\"周末菜单\",\"people\":2,\"dish\":2,\"cuisine\":\"川菜\",\"flavor\":\"麻辣\","
                + "\"food_list\":[{\"id\":1,\"type\":1,\"name\":\"宫保鸡丁\",\"word\":\"花生酥脆\"}]}", u.getToken());
        MainActivity m = startHome();
        m.findViewById(R.id.main_tab2).performClick();
        waitFor("saved menus", () -> m.findViewById(R.id.cus_edit) != null);
        m.findViewById(R.id.cus_edit).performClick();
        EditCaidanActivity ed = next(m, EditCaidanActivity.class);
        // The editor's last row, 加菜, opens the dish picker.
        row(ed, R.id.rv_caidan, "加菜").findViewById(R.id.cai_it_add).performClick();
        SelectCaiActivity pickDish = next(ed, SelectCaiActivity.class);
        pickDish.findViewById(R.id.sifang_text).performClick();
        SifangActivity s = next(pickDish, SifangActivity.class);
        waitFor("list", () -> row(s, R.id.qarecycle, "蒜蓉西兰花") != null);
        row(s, R.id.qarecycle, "蒜蓉西兰花").findViewById(R.id.select_ta).performClick();
        assertTrue(texts(dialog()).contains("添加到常用菜单？"));
        dialog().findViewById(R.id.tv_ok).performClick();
        waitFor("in menu", () -> row(ed, R.id.rv_caidan, "蒜蓉西兰花") != null);
        ed.findViewById(R.id.cus_save).performClick();
        waitFor("menu saved", () -> locked(() -> custom(u).food_list.toString().contains("\"id\":" + id)));
        assertEquals(2, (int) locked(() -> custom(u).food_list.size()));
        // The SifangActivity opened from the editor stays open, so its marked row can remove the
        // recipe from the editor.
        row(s, R.id.qarecycle, "蒜蓉西兰花").findViewById(R.id.select_ta_ed).performClick();
        dialog().findViewById(R.id.tv_ok).performClick();
        waitFor("out of menu", () -> row(ed, R.id.rv_caidan, "蒜蓉西兰花") == null);
        ed.findViewById(R.id.cus_save).performClick();
        waitFor("menu saved again", () -> locked(() -> custom(u).food_list.size() == 1));
        assertTrue(locked(() -> custom(u).food_list.toString().contains("宫保鸡丁")));
    }

    @Test // name, cuisine and flavor are required, in that order
    public void refusesMissingNameCuisineOrFlavor() throws Exception {
        UserModel u = login("13900000034");
        SifangActivity s = openList(startHome());
        s.findViewById(R.id.add_sifang).performClick();
        SifangEditActivity e = next(s, SifangEditActivity.class);
        e.findViewById(R.id.post_wangt).performClick();
        assertEquals("请先填写菜名", toast());
        type(e, R.id.edit_name, "白灼虾");
        e.findViewById(R.id.post_wangt).performClick();
        assertEquals("请先选择菜系", toast());
        pick(e, R.id.channel_add, "粤菜");
        e.findViewById(R.id.post_wangt).performClick();
        assertEquals("请先选择口味", toast());
        // Lets pending work finish before checking that nothing was saved and the editor is still
        // open.
        settle();
        assertFalse(e.isFinishing());
        assertEquals(0, mine(u).size());
    }

    /**
     * Switches to the user centre and waits for set_sifang, because that tab builds its views
     * after the click.
     */
    private SifangActivity openList(MainActivity m) {
        m.findViewById(R.id.main_tab3).performClick();
        waitFor("user centre", () -> m.findViewById(R.id.set_sifang) != null);
        m.findViewById(R.id.set_sifang).performClick();
        return next(m, SifangActivity.class);
    }

    /**
     * Accepts either a plain RecyclerView or a wrapper whose first child is the list. It returns
     * null for rows not laid out yet, so callers scroll or wait.
     */
    private static View row(Activity a, int list, String text) {
        View v = a.findViewById(list);
        ViewGroup rv = (ViewGroup) (v instanceof RecyclerView ? v : ((ViewGroup) v).getChildAt(0));
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        return null;
    }

    /**
     * Opens the chooser with the given button, waits until an entry with the name is laid out,
     * then clicks it. The chooser must close after the choice.
     */
    private static void pick(Activity a, int button, String name) {
        a.findViewById(button).performClick();
        Dialog d = dialog();
        RecyclerView list = d.findViewById(R.id.select_list);
        waitFor(name, () -> {
            for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
                return true;
            }
            return false;
        });
        assertFalse(d.isShowing());
    }

    /**
     * Writes a 48×32 PNG temp file and grants the storage permissions before the picker flow
     * starts.
     */
    private static void photo(Activity a) throws Exception {
        File f = File.createTempFile("dish", ".png");
        f.deleteOnExit();
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", f);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Keeps clicking until a for-result activity has been started, rather than assuming the
        // first click starts it.
        waitFor("picker", () -> {
            a.findViewById(R.id.star_pic).performClick();
            return shadowOf(a).peekNextStartedActivityForResult() != null;
        });
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns the temp file's Uri as the GET_CONTENT result, which makes the editor start the
        // crop activity.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        // Creating PictureCropActivity with the editor's intent is enough for it to set RESULT_OK.
        // The test then feeds that result back to the editor.
        Activity c = Robolectric.buildActivity(picturecrop.view.PictureCropActivity.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /**
     * Posts a multipart form straight to the server with the token header. Cuisine and flavor are
     * fixed to 川菜 and 麻辣, which other tests assert.
     */
    private static void addRecipe(UserModel u, String name, boolean image) throws Exception {
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", name).addFormDataPart("cuisine", "川菜").addFormDataPart("flavor", "麻辣");
        // The optional image part is a four-byte body typed image/png.
        if (image) b.addFormDataPart("image", "image.png", RequestBody.create(MediaType.parse("image/png"),
                new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        Request r = new Request.Builder().url(server.baseUrl() + "api/private_menu/add").header("token", u.getToken())
                .post(b.build()).build();
        try (okhttp3.Response res = new OkHttpClient().newCall(r).execute()) {
            assertEquals(200, res.code());
        }
    }

    /**
     * Keeps server order and filters by the user's id; callers take get(0) when only one recipe
     * exists.
     */
    private static List<MenuServer.Recipe> mine(UserModel u) {
        return locked(() -> server.recipes.stream().filter(x -> x.uid == u.getId()).toList());
    }

    /**
     * Takes the first saved menu of the user. get() throws when there is none, and callers wrap it
     * in locked.
     */
    private static MenuServer.Custom custom(UserModel u) {
        return server.customs.stream().filter(c -> c.uid == u.getId()).findFirst().get();
    }
}
