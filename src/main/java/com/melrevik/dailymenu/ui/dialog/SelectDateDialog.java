/*
 * A subclass supplies onClickNoOK for cancel, while the OK result goes to a separate OnItemClick
 * that must be set with setOnItemClick before the user taps OK. The start date is parsed in
 * onCreate, so the string passed in must already be three numeric parts joined by dashes when the
 * dialog is first shown.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.DatePicker;

import com.melrevik.dailymenu.R;

import java.util.Locale;

/**
 * Date picker that starts on the given "yyyy-MM-dd" date. OK hands the picked date, in the same
 * format, to the OnItemClick; cancel dismisses and calls onClickNoOK.
 */
public abstract class SelectDateDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private String date;
    /**
     * Stays null until setOnItemClick is called; without it, OK does nothing and the dialog stays
     * open.
     */
    private OnItemClick onItemClick;

    private DatePicker date_picker;

    public SelectDateDialog(@NonNull Context context, String date) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.date = date;
        // A tap outside closes the dialog without calling onClickNoOK or OnItemClick.
        this.setCanceledOnTouchOutside(true);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_date);
        initViews();
    }

    private void initViews() {
        date_picker = (DatePicker) findViewById(R.id.date_picker);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        // Fewer than three dash-separated parts throws ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException.
        String[] ymd = date.split("-");
        // DatePicker counts months from 0, so a month part of "03" parses to 3 and is passed as 2.
        date_picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok: {
                // The caller's OnItemClick dismisses the dialog itself.
                if (onItemClick != null) {
                    // Adds the month back: the picker's 2 becomes 3 and is padded to "03".
                    // Locale.US keeps the digits ASCII whatever the device language is.
                    onItemClick.onItemClick(String.format(Locale.US, "%04d-%02d-%02d", date_picker.getYear(),
                            date_picker.getMonth() + 1, date_picker.getDayOfMonth()));
                }
                break;
            }
            case R.id.tv_cancel: {
                // Cancel closes the dialog before onClickNoOK runs.
                dismiss();
                onClickNoOK();
                break;
            }
        }
    }

    public abstract void onClickNoOK();

    public interface OnItemClick {
        void onItemClick(String date);
    }
}
