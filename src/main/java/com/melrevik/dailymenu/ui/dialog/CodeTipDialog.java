/*
 * Shows a tip box with a level text and a code, and hands the stored code back to the subclass
 * when OK is pressed. Both values come from the three-argument constructor and are written into
 * the views in onCreate. The no and close views both just dismiss, with no callback.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrevik.dailymenu.R;

public abstract class CodeTipDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Both default to empty, and an empty value leaves the matching view with its layout text.
     */
    private String code = "";
    private String lev = "";

    private TextView center_txt;
    private TextView center_code;

    public CodeTipDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.setCanceledOnTouchOutside(true);
    }

    public CodeTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public CodeTipDialog(@NonNull Context context, String code, String lev) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.code = code;
        this.lev = lev;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_code_tip);
        initViews();
    }

    private void initViews() {
        center_txt = (TextView) findViewById(R.id.center_txt);
        center_code = (TextView) findViewById(R.id.center_code);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.tv_no).setOnClickListener(this);
        if (!TextUtils.isEmpty(lev)) center_txt.setText(lev);
        // The code is shown with a label prefix, so code "A12" displays as "Special code: A12".
        // The callback still receives the bare code.
        if (!TextUtils.isEmpty(code)) center_code.setText("Special code: " + code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok: {
                dismiss();
                // Passes the field, not the view's text, so the callback gets the raw code; this
                // is empty when the dialog was built without one.
                onClickNoOK(code);
                break;
            }
            case R.id.tv_no:
            case R.id.close: {
                dismiss();
                break;
            }
        }
    }

    public abstract void onClickNoOK(String codeNum);
}
