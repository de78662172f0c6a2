/*
 * Shows each string of the adapter's data in the col_text view of an item_select_tag row, with no
 * selection state or click handling of its own.
 */
package com.melrevik.dailymenu.ui.main;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;

public class SelectTagAdapter extends RecyclerArrayAdapter<String> {

    private Context mContext;

    public SelectTagAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(mContext,parent);
    }


    class TagHolder extends BaseViewHolder<String> {

        private Context mContext;
        private TextView col_text;

        public TagHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_select_tag);
            mContext = context;
            col_text = $(R.id.col_text);
        }

        @Override
        public void setData(final String response) {
            super.setData(response);
            // The string is shown exactly as it is stored; a null value leaves the TextView empty.
            col_text.setText(response);
        }
    }
}
