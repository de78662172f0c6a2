/*
 * Shows a confirmation with the given text and runs onClickNoOK only when OK is pressed; cancel
 * simply dismisses. The constructor stores the text and onCreate binds it to the layout view.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.melrevik.dailymenu.R;

public abstract class LogoutDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Stays empty with the one-argument constructor, which leaves the shown text blank.
     */
    private String tipTxt = "";

    private TextView tip_txt;

    public LogoutDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.setCanceledOnTouchOutside(true);
    }

    public LogoutDialog(@NonNull Context context, String tipTxt) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.tipTxt = tipTxt;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);
        initViews();
    }

    private void initViews() {
        tip_txt = (TextView) findViewById(R.id.tip_txt);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        tip_txt.setText(tipTxt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // OK closes the dialog and then calls the subclass. There is no callback for cancel or
            // for a touch outside, which also closes it.
            case R.id.tv_ok: {
                dismiss();
                onClickNoOK();
                break;
            }
            case R.id.tv_cancel: {
                dismiss();
                break;
            }
        }
    }

    public abstract void onClickNoOK();
}
