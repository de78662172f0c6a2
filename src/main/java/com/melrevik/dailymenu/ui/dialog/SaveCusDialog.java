/*
 * Asks for a name in an editable field prefilled with the given text. On OK, the name is returned
 * through onClickNoOK unless it is empty; cancel just dismisses. The input is read from the field
 * at click time, so the callback gets whatever the user last typed.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.utils.ToastUtil;

public abstract class SaveCusDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String tipTxt = "";

    private EditText tip_txt;

    public SaveCusDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.setCanceledOnTouchOutside(true);
    }

    public SaveCusDialog(@NonNull Context context, String tipTxt) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.tipTxt = tipTxt;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_cus);
        initViews();
    }

    private void initViews() {
        tip_txt = (EditText) findViewById(R.id.tip_txt);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        // Prefills the field with the constructor text, or empties it with the one-argument
        // constructor.
        tip_txt.setText(tipTxt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok: {
                // Zero-length input shows a toast and keeps the dialog open. Whitespace such as "
                // " is not treated as empty.
                if (tip_txt.getText().toString().isEmpty()) {
                    ToastUtil.show(mContext, "菜单名字不能为空");
                } else {
                    // Dismisses before the callback, and only after the non-empty check has
                    // passed.
                    dismiss();
                    onClickNoOK(tip_txt.getText().toString());
                }
                break;
            }
            case R.id.tv_cancel: {
                dismiss();
                break;
            }
        }
    }

    public abstract void onClickNoOK(String name);
}
