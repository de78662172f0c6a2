/*
 * Shows a tip with center text and calls onClickNoOK when OK is pressed; the close view dismisses
 * with no callback. There are two constructors, one taking a theme and one taking the text.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

import com.melrevik.dailymenu.R;

public abstract class OKTipDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String centerTxt = "";

    private TextView center_txt;

    /**
     * This constructor leaves centerTxt empty, so onCreate blanks the view's text. It also does
     * not call setCanceledOnTouchOutside.
     */
    public OKTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public OKTipDialog(@NonNull Context context, String centerTxt) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.centerTxt = centerTxt;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ok_tip);
        initViews();
    }

    private void initViews() {
        center_txt = (TextView) findViewById(R.id.center_txt);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        // Always writes the text, with no emptiness check, so an empty value blanks the view.
        center_txt.setText(centerTxt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok: {
                dismiss();
                onClickNoOK();
                break;
            }
            case R.id.close: {
                dismiss();
                break;
            }
        }
    }

    public abstract void onClickNoOK();
}
