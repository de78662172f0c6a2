/*
 * Sets an activity's status bar to a solid colour: translucency is cleared and system bar
 * backgrounds are enabled, since Android uses setStatusBarColor only under those window flags.
 */
package com.melrevik.dailymenu.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar.
 */
public class StatueBarUtils {

    public static void setStatusColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
