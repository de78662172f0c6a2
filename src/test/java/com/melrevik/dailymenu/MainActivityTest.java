package com.melrevik.dailymenu;

import android.view.View;
import android.widget.TextView;

import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnTodaysMenuAndTabsSwitch() {
        agreed();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        String today = Utils.getCurrDateFor();
        waitFor("today's title", () -> texts(a).contains(Utils.getWeek(today) + "(" + Utils.getDate(today) + ")"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_center1).getVisibility());

        a.findViewById(R.id.main_tab2).performClick();
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_center2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.main_center1).getVisibility());

        a.findViewById(R.id.main_tab0).performClick();
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_center0).getVisibility());
        assertTrue(texts(a.findViewById(R.id.main_center0)).isEmpty());
    }
}
