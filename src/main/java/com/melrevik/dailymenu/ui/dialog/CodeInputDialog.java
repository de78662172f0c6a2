/*
 * A dialog with a single text field for an invitation code. OK dismisses the dialog and passes the
 * field's text to the abstract onClickNoOK. The close button, and with the default constructor an
 * outside touch, dismiss it without a callback.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.EditText;

import com.melrevik.dailymenu.R;

//邀请码录入框
public abstract class CodeInputDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private String centerTxt = "";
    private EditText inv_code;

    public CodeInputDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        setCanceledOnTouchOutside(true);
    }

    /**
     * This themed constructor leaves outside-touch behavior to the theme and the Dialog defaults.
     */
    public CodeInputDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_code_input);
        initViews();
    }

    private void initViews() {
        inv_code = findViewById(R.id.inv_code);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.tv_ok) {
            dismiss();
            // The EditText keeps its content after dismiss, so reading it here still works. Empty
            // input reaches the callback as "", with no check in this class.
            onClickNoOK(inv_code.getText().toString());
        }
    }

    public abstract void onClickNoOK(String code);
}
