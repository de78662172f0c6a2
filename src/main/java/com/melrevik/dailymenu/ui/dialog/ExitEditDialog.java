/*
 * Shows a confirmation box with the given text and reports to the subclass when the cancel or
 * close view is pressed; the OK view only dismisses. The text comes from the constructor argument
 * and is set in onCreate.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.melrevik.dailymenu.R;

public abstract class ExitEditDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String tipTxt = "";

    private TextView tip_txt;

    public ExitEditDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.setCanceledOnTouchOutside(true);
    }

    public ExitEditDialog(@NonNull Context context, String tipTxt) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.tipTxt = tipTxt;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exitedit);
        initViews();
    }

    private void initViews() {
        tip_txt = (TextView) findViewById(R.id.tip_txt);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
        // Sets the text even when it is empty, so the one-argument constructor clears any layout
        // text.
        tip_txt.setText(tipTxt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and close share one path. Here the callback runs before dismiss, while the
            // dialog is still showing.
            case R.id.tv_cancel:
            case R.id.tv_close: {
                onClickNoOK();
                dismiss();
                break;
            }
            // OK closes without any callback.
            case R.id.tv_ok: {
                dismiss();
                break;
            }
        }
    }

    public abstract void onClickNoOK();
}
