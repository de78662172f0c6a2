/*
 * Lists channel names as text rows and marks the row at seleIndex with a white background, while
 * every other row gets #F8F8F8. setSeleIndex only stores the index and does not notify the
 * adapter, so the highlight moves only when rows are bound again. The default of 0 highlights the
 * first row.
 */
package com.melrevik.dailymenu.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;

public class SelectChannelAdapter extends RecyclerArrayAdapter<String> {

    private Context mContext;
    private int seleIndex = 0;

    public SelectChannelAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setSeleIndex(int seleIndex) {
        this.seleIndex = seleIndex;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagHolder(mContext,parent);
    }


    class TagHolder extends BaseViewHolder<String> {

        private Context mContext;
        private TextView col_text;

        public TagHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_select_channel);
            mContext = context;
            col_text = $(R.id.col_text);
        }

        @Override
        public void setData(final String response) {
            super.setData(response);
            col_text.setText(response);

            // The index is compared with the holder's adapter position at bind time. For example,
            // with seleIndex set to 3, only the fourth row is drawn white.
            if (seleIndex == getAdapterPosition()){
                col_text.setBackgroundColor(Color.WHITE);
            }else {
                col_text.setBackgroundColor(Color.parseColor("#F8F8F8"));
            }
        }
    }
}
