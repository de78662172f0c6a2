/*
 * Shows flavor choices as text chips, using the same layout as the cuisine chips, and highlights
 * the one whose id equals the stored selection. setSeleId stores the id and redraws every row, and
 * this adapter sets no click listeners.
 */
package com.melrevik.dailymenu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.response.CaiAttrInfo;

public class SelectTypeAdapter extends RecyclerArrayAdapter<CaiAttrInfo.DataBean.FlavorBean> {

    private Context mContext;
    /**
     * Holds a flavor id, not a row position. With the default 0, no chip is highlighted unless a
     * flavor has id 0.
     */
    private int seleId=0;

    public SelectTypeAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setSeleId(int seleId) {
        this.seleId = seleId;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadQAViewHolder(mContext, parent);
    }

    class DownloadQAViewHolder extends BaseViewHolder<CaiAttrInfo.DataBean.FlavorBean> {

        private Context mContext;
        private TextView tc_name;
        public DownloadQAViewHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_select_tc);
            mContext = context;
            tc_name = (TextView) $(R.id.tc_name);
        }

        @Override
        public void setData(final CaiAttrInfo.DataBean.FlavorBean flavorBean) {
            super.setData(flavorBean);
            tc_name.setText(flavorBean.getName());
            // Both branches reset the background and the text color, so recycled chips always
            // match the current selection.
            if(seleId==flavorBean.getId()){
                tc_name.setBackgroundResource(R.drawable.bg_btn);
                tc_name.setTextColor(Color.WHITE);
            }else{
                tc_name.setBackgroundResource(R.drawable.bg_btn3);
                tc_name.setTextColor(Color.BLACK);
            }
        }
    }
}
