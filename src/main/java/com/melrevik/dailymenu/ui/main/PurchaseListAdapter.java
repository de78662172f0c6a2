/*
 * Renders purchase records through EasyRecyclerView's RecyclerArrayAdapter. OnCreateViewHolder
 * makes one DownloadQAViewHolder per row from item_purchase_collection, and setData writes the
 * product name and the start and end times into it.
 */
package com.melrevik.dailymenu.ui.main;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.response.UserPurchaseResponse;

public class PurchaseListAdapter extends RecyclerArrayAdapter<UserPurchaseResponse.DataBean.ResultsBean> {

    private int type = 0;

    private Context mContext;


    public PurchaseListAdapter(Context context, int type)
    {
        super(context);
        this.mContext = context;
        this.type = type;
    }

    private WordClickListener wordClickListener;

    public void setWordClickListener(WordClickListener wordClickListener) {
        this.wordClickListener = wordClickListener;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same holder, so the list has a single row layout.
        return new DownloadQAViewHolder(mContext,parent);
    }

    class DownloadQAViewHolder extends BaseViewHolder<UserPurchaseResponse.DataBean.ResultsBean> {
        private Context mContext;
        private TextView pro_name;
        private TextView start_time;
        private TextView end_time;

        public DownloadQAViewHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_purchase_collection);
            mContext = context;
            // $ looks each view up inside the row inflated by the super constructor, so these
            // lookups must follow that call.
            pro_name = $ (R.id.pro_name);
            start_time = $ (R.id.start_time);
            end_time = $ (R.id.end_time);
        }

        @Override
        public void setData(UserPurchaseResponse.DataBean.ResultsBean data) {
            super.setData(data);

            pro_name.setText(data.getProduct_name());
            // Times are shown as returned, with only a prefix added: a start time value T appears
            // as Purchase:T.
            start_time.setText("Purchase:"+data.getStart_time());
            end_time.setText("valid until:"+data.getEnd_time());
        }
    }

    public interface WordClickListener {
        void onWordClick(int viewId);
    }
}
