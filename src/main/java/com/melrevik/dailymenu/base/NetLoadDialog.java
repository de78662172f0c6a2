package com.melrevik.dailymenu.base;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Loading indicator: a spinning ProgressBar that neither Back nor an outside tap closes.
 */
public class NetLoadDialog extends Dialog {

    public NetLoadDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
