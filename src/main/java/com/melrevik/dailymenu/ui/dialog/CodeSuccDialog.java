/*
 * Shows a modal message box with an optional center text. Only a press of the OK view reaches the
 * subclass, through onClickNoOK; the close view just dismisses. The text is passed to the
 * constructor and written into the view in onCreate, so it must be supplied before the dialog is
 * first shown.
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

public abstract class CodeSuccDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Empty means the view keeps whatever text the layout already holds; see initViews.
     */
    private String centerTxt = "";

    private TextView center_txt;

    public CodeSuccDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.setCanceledOnTouchOutside(true);
    }

    public CodeSuccDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public CodeSuccDialog(@NonNull Context context, String centerTxt) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.centerTxt = centerTxt;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_code_succ);
        initViews();
    }

    private void initViews() {
        center_txt = (TextView) findViewById(R.id.center_txt);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        // Skips null or empty text, so in that case the layout's own text stays.
        if (!TextUtils.isEmpty(centerTxt)) center_txt.setText(centerTxt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok: {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed.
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
