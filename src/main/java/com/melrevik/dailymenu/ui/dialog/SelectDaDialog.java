/*
 * A subclass supplies onClickNoOK, and the caller chooses the list with mode. The list is built in
 * onCreate, not in the constructor, so the attribute data is read when the dialog is first shown.
 * Both branches fill a three-column grid. On a tap they close the dialog first and then report the
 * item's name.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.adapter.SelectChannelAdapter;
import com.melrevik.dailymenu.adapter.SelectTypeAdapter;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.response.CaiAttrInfo;

/**
 * Lists the cuisines (mode 0) or flavors (mode 1) held in BaseApplication.getAttrInfo(). A tap
 * dismisses and passes the chosen name to onClickNoOK.
 */
public abstract class SelectDaDialog extends Dialog {

    private Context mContext;
    /**
     * 0 selects cuisines; any other value selects flavors.
     */
    private int mode;

    public SelectDaDialog(@NonNull Context context, int mode) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        this.mode = mode;
        // A tap outside closes the dialog without calling onClickNoOK, so the caller gets no name
        // in that case.
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_da);
        initViews();
    }

    private void initViews() {
        RecyclerView select_list = (RecyclerView) findViewById(R.id.select_list);
        select_list.setLayoutManager(new GridLayoutManager(mContext, 3));
        // Null until the home screen has loaded the attributes; the list then stays empty.
        CaiAttrInfo.DataBean info = BaseApplication.getInstance().getAttrInfo();
        // The two branches differ only in adapter class and source list; each adapter is final so
        // its click listener can read items from it.
        if (mode == 0) {
            final SelectChannelAdapter adapter = new SelectChannelAdapter(mContext);
            adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The dialog is already dismissed when onClickNoOK runs, so the callback can
                    // open another window without this one above it.
                    dismiss();
                    onClickNoOK(adapter.getItem(position).getName());
                }
            });
            if (info != null) adapter.addAll(info.getCuisine());
            select_list.setAdapter(adapter);
        } else {
            final SelectTypeAdapter adapter = new SelectTypeAdapter(mContext);
            adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    dismiss();
                    onClickNoOK(adapter.getItem(position).getName());
                }
            });
            if (info != null) adapter.addAll(info.getFlavor());
            select_list.setAdapter(adapter);
        }
    }

    public abstract void onClickNoOK(String name);
}
