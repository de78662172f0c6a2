/*
 * Adapter for the list of custom menus, inflating item_custom for each CaiCustomListInfo.DataBean.
 * Each row holds a nested RecyclerView with its own CaiCusListAdapter, which the holder creates
 * once and refills with the menu's food list on every bind. The menu's food_info fills the name,
 * people, dish count, cuisine and flavor texts. The row's add, edit and delete buttons pass the
 * adapter position and the menu to the adapter's StarClickListener.
 */
package com.melrevik.dailymenu.ui.main;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.response.CaiCustomListInfo;
import com.melrevik.dailymenu.response.CaidanContentInfo;

/**
 * 自定义菜单列表适配器
 */
public class CustomListAdapter extends RecyclerArrayAdapter<CaiCustomListInfo.DataBean> {
    private Context mContext;


    /**
     * Listener for the three row buttons. Holders read it when a button is tapped, so it may be
     * set after binding, and while it is null the taps are dropped.
     */
    public void setSrarClickListener(StarClickListener srarClickListener) {
        this.starClickListener = srarClickListener;
    }

    private StarClickListener starClickListener;

    public CustomListAdapter(Context context) {
        super(context);
        mContext = context;
    }
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadQAViewHolder(mContext,parent);
    }

    class DownloadQAViewHolder extends BaseViewHolder<CaiCustomListInfo.DataBean> {
        private RecyclerView mEasyRecycler;
        private CaiCusListAdapter mAdapter;

        private Context mContext;
        private View col_line;
        private TextView caidan_name;
        private TextView caidan_peo;
        private TextView caidan_num;
        private TextView caidan_type;
        private TextView caidan_channel;
        private TextView cus_add;
        private TextView cus_edit;
        private TextView cus_del;

        public DownloadQAViewHolder(Context context, ViewGroup parent) {
            super(parent, R.layout.item_custom);
            mContext = context;

            col_line = $(R.id.col_line);
            caidan_name = $(R.id.caidan_name);
            caidan_peo = $(R.id.caidan_peo);
            caidan_num = $(R.id.caidan_num);
            caidan_type = $(R.id.caidan_type);
            caidan_channel = $(R.id.caidan_channel);
            cus_add = $(R.id.cus_add);
            cus_edit = $(R.id.cus_edit);
            cus_del = $(R.id.cus_del);

            // Built once per holder rather than on each bind, so a recycled row reuses its nested
            // list and adapter. The one-argument constructor leaves the inner adapter in read-only
            // mode (type 0), so dishes here show no add or remove buttons, and no
            // CloseClickListener is set on it.
            mEasyRecycler = $(R.id.rv_caidan);
            mEasyRecycler.setLayoutManager(new LinearLayoutManager(mContext));
            mAdapter = new CaiCusListAdapter(mContext);
            mEasyRecycler.setAdapter(mAdapter);
        }

        @Override
        public void setData(final CaiCustomListInfo.DataBean resultsBean) {
            super.setData(resultsBean);
            CaidanContentInfo.DataBean.InfoBean food_info = resultsBean.getFood_info();

            // Clearing first is needed because holders are recycled; without it, a reused row
            // would append this menu's dishes to the previous menu's list.
            mAdapter.clear();
            mAdapter.addAll(resultsBean.getFood_list());
            // When food_info is null the header texts are left untouched, so they keep whatever
            // the view showed before.
            if (food_info != null){
                caidan_name.setText("◆        "+food_info.getName());
                // Concatenating with an empty string produces a String, so setText uses the text
                // overload rather than one that reads an int as a resource id.
                caidan_peo.setText(""+food_info.getPeople());
                caidan_num.setText(""+food_info.getDish());
                caidan_type.setText(food_info.getCuisine());
                caidan_channel.setText(food_info.getFlavor());
            }
            // Listeners are set again on every bind so that each one captures the current
            // resultsBean. The position is looked up at tap time.
            cus_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (starClickListener != null) {
                        starClickListener.onAddClick(getAdapterPosition(), resultsBean);
                    }
                }
            });

            cus_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (starClickListener != null) {
                        starClickListener.onEditClick(getAdapterPosition(), resultsBean);
                    }
                }
            });
            cus_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (starClickListener != null) {
                        starClickListener.onDelClick(getAdapterPosition(), resultsBean);
                    }
                }
            });
        }
    }

    /**
     * The interface Star click listener.
     */
    public interface StarClickListener {

        /**
         * On add click.
         *
         * @param itempos the itempos
         * @param model   the model
         */
        void onAddClick(int itempos, CaiCustomListInfo.DataBean model);

        /**
         * On edit click.
         *
         * @param itempos the itempos
         * @param model   the model
         */
        void onEditClick(int itempos, CaiCustomListInfo.DataBean model);

        /**
         * On del click.
         *
         * @param itempos the itempos
         * @param model   the model
         */
        void onDelClick(int itempos, CaiCustomListInfo.DataBean model);

    }
}
