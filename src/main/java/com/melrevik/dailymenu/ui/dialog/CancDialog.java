/*
 * A confirmation dialog with a configurable tip line and three buttons. Only tv_ok reports back,
 * by dismissing and then calling the abstract onClickNoOK. tv_cancel, tv_close and an outside
 * touch close the dialog without a callback.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.melrevik.dailymenu.R;

//取消收藏
public abstract class CancDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView tip_txt;
    /**
     * The one-argument constructor keeps this empty default, so its tip line shows no text.
     */
    private String tipTxt = "";

    public CancDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        setCanceledOnTouchOutside(true);
    }

    public CancDialog(@NonNull Context context, String tip) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.tipTxt = tip;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_canc);
        initViews();
    }

    private void initViews() {
        tip_txt = findViewById(R.id.tip_txt);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
        // The tip is applied only once, in onCreate. Changing it afterwards would not update the
        // view.
        tip_txt.setText(tipTxt);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_ok) {
            dismiss();
            onClickNoOK();
        } else if (id == R.id.tv_close) {
            dismiss();
        }
    }

    public abstract void onClickNoOK();
}
