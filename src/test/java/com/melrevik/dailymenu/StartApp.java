/*
 * Seeding happens entirely over direct HTTP before any activity exists, so MainActivity's first
 * requests find three filled meals. The main looper is then idled for fixed times rather than
 * until a condition holds, since nothing is asserted. agreed() is never called, so the agreement
 * dialog appears and is dismissed by its tv_ok button.
 */
package com.melrevik.dailymenu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (run through surefire; not a test): starts the replacement server on
 * 127.0.0.1 (AppTestBase), signs a phone in with the code the server logs, gives today's three
 * meals a header and the server's recommended dishes, launches MainActivity under Robolectric
 * pointed at it, accepts the agreement dialog, saves target/screen.png and prints the screen's texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String token = login("13800000000").getToken(), today = Utils.getCurrDateFor();
        // Meal type n takes cuisine n-1, so the attribute reply needs at least three cuisines.
        // Every meal takes the first flavor.
        JsonObject attr = get("api/menu/attribute", token).getAsJsonObject("data");
        String[] names = {"早餐", "午餐", "晚餐"};
        for (int type = 1; type <= 3; type++) {
            // One JSON fragment serves both the header update and the auto-dish request, so the
            // dishes match the header.
            String info = "\"date\":\"" + today + "\",\"type\":" + type + ",\"name\":\"" + names[type - 1]
                    + "\",\"people\":2,\"dish\":3,\"cuisine\":\"" + attr.getAsJsonArray("cuisine").get(type - 1)
                    .getAsJsonObject().get("name").getAsString() + "\",\"flavor\":\"" + attr.getAsJsonArray("flavor")
                    .get(0).getAsJsonObject().get("name").getAsString() + "\"";
            post("api/menu/change_info", "{" + info + "}", token);
            // The auto reply's data array is forwarded unchanged as the meal's food_list.
            String dishes = post("api/menu/auto", "{" + info + "}", token).get("data").toString();
            post("api/menu/change_foods", "{\"date\":\"" + today + "\",\"type\":" + type + ",\"food_list\":" + dishes + "}", token);
        }
        // Built directly rather than with launch(), so closeLaunched() does not destroy it after
        // the run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        }
        idle(1500);
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out decor view, because Bitmap.createBitmap rejects zero width or height.
        // NATIVE graphics mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        texts.removeIf(String::isBlank);
        System.out.println("Server: " + server.baseUrl());
        System.out.println("Screen saved to target/screen.png; texts on it:");
        for (String t : texts) System.out.println("  " + t);
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Kept separate from AppTestBase's private collect so that newlines are flattened and each
     * text prints on one line.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
