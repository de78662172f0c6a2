/*
 * A subclass supplies onClickNoOK, which only the OK button triggers; a tap outside closes the
 * dialog without it. The message is passed in at construction and placed into the TextView in
 * onCreate.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.melrevik.dailymenu.R;

/**
 * Shows a payment or unlock message. OK dismisses and then calls onClickNoOK.
 */
public abstract class UnlockSuccDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * The empty default is always replaced in the constructor; it matters only as the starting
     * value.
     */
    private String centerTxt = "";

    private TextView center_txt;

    public UnlockSuccDialog(@NonNull Context context, String centerTxt) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.centerTxt = centerTxt;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlock_succ);
        initViews();
    }

    private void initViews() {
        center_txt = (TextView) findViewById(R.id.center_txt);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        center_txt.setText(centerTxt);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // The dialog is closed before the callback, so the callback runs with this dialog
            // already gone from the screen.
            dismiss();
            onClickNoOK();
        }
    }

    public abstract void onClickNoOK();
}
