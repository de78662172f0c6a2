/*
 * A reusable dialog that asks which meal to add a dish to. It shows a tip line, a close button and
 * three meal buttons. Each meal button dismisses the dialog and then reports its meal number
 * through the abstract onClickNoOK. A subclass or anonymous class supplies what happens next.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.melrevik.dailymenu.R;

public abstract class AddCaiDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * This default tip text is used by the one-argument constructor. The second constructor
     * replaces it.
     */
    private String tipTxt = "把这道菜添加到";
    private TextView tip_txt;

    public AddCaiDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        // A touch outside the dialog dismisses it, the same as tv_close.
        setCanceledOnTouchOutside(true);
    }

    public AddCaiDialog(@NonNull Context context, String tipTxt) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.tipTxt = tipTxt;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_cai);
        initViews();
    }

    private void initViews() {
        tip_txt = findViewById(R.id.tip_txt);
        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.sele_zao).setOnClickListener(this);
        findViewById(R.id.sele_zhong).setOnClickListener(this);
        findViewById(R.id.sele_wan).setOnClickListener(this);
        // The tip is applied only once, in onCreate. Changing tipTxt after the dialog is first
        // shown would not update the view.
        tip_txt.setText(tipTxt);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_close) {
            dismiss();
        } else if (id == R.id.sele_zao) {
            // The dialog is dismissed before the callback runs, so a callback that opens another
            // dialog does not stack it on top of this one.
            dismiss();
            // 1 = breakfast, 2 = lunch, 3 = dinner
            onClickNoOK(1);
        } else if (id == R.id.sele_zhong) {
            dismiss();
            onClickNoOK(2);
        } else if (id == R.id.sele_wan) {
            dismiss();
            onClickNoOK(3);
        }
    }

    /**
     * meal is 1, 2 or 3. Closing via tv_close or an outside touch never calls it.
     */
    public abstract void onClickNoOK(int meal);
}
