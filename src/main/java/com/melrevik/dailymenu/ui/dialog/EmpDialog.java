/*
 * Shows a bottom-anchored dialog with an animated GIF and a time label, which the caller shows,
 * updates and hides directly. The views exist only after onCreate, which the framework runs when
 * the dialog is first created or shown. So setTimeVisi and updateTime need that to have happened
 * first.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrevik.dailymenu.R;

public class EmpDialog extends Dialog {

    private Context mContext;
    private TextView stu_reco_time;
    private ImageView stu_reco_ing;

    public EmpDialog(Context context) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
    }

    public EmpDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected EmpDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    /**
     * Takes a View visibility constant such as View.GONE. It throws NullPointerException if called
     * before onCreate, since the label is still null then.
     */
    public void setTimeVisi(int visi) {
        stu_reco_time.setVisibility(visi);
    }

    public void updateTime(String time) {
        stu_reco_time.setText(time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_emp_dialog);
        // The changed attributes are written back with setAttributes so the window picks up the
        // new gravity; a null result leaves the theme's placement.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (lp != null) {
            //在底部
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            getWindow().setAttributes(lp);
        }
        stu_reco_time = (TextView) findViewById(R.id.stu_reco_time);
        stu_reco_ing = (ImageView) findViewById(R.id.stu_reco_ing);
        // Glide loads the drawable as an animated GIF, so the image plays instead of showing a
        // still frame.
        Glide.with(mContext)
                .load(R.drawable.ad_record_ing)
                .asGif()
                .into(stu_reco_ing);
    }

    public void showDialog() {
        // Shows only on API levels above KITKAT_WATCH, so on older devices this call does nothing.
        // The isShowing check keeps repeated calls from showing the dialog twice.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (!isShowing()) {
                show();
            }
        }
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
